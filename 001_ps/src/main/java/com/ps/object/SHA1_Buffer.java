/*
 * Feeds objects, strings and bytes into one SHA-1 digest through chained add calls. It turns the
 * result into a compact string with SHA1_IDGen.encode2 and no prefix.
 */
package com.ps.object;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1_Buffer
{
    private MessageDigest m_SHA1 = null;

    public SHA1_Buffer( ) throws NoSuchAlgorithmException
    {
        m_SHA1 = MessageDigest.getInstance( "SHA-1" );
    }

    /**
     * Null arguments are skipped; objects are hashed by their toString and strings by their
     * default-charset bytes.
     */
    public SHA1_Buffer add( Object obj )
    {
        return obj != null ? add( obj.toString( ) ) : this;
    }

    public SHA1_Buffer add( String str )
    {
        return str != null ? add( str.getBytes( ) ) : this;
    }

    public SHA1_Buffer add( byte[] bytes )
    {
        if( bytes != null ) m_SHA1.update( bytes );
        return this;
    }

    public SHA1_Buffer add( byte item )
    {
        m_SHA1.update( item );
        return this;
    }

    /**
     * digest() also resets the digest, so the same buffer starts over after finish.
     */
    public String finish( )
    {
        return SHA1_IDGen.encode2( m_SHA1.digest( ), "" );
    }
}
