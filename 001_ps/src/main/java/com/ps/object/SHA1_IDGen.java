/*
 * Hashes string keys with SHA-1 and turns the 20-byte digest into a string over the 64 characters
 * of IDCHARS, either as plain text or wrapped in an ID. getInstance hands out one lazily made
 * instance whose synchronized methods share a single static digest. encode spends two characters
 * per byte, while encode2 packs bytes in groups of three.
 */
package com.ps.object;

import com.ps.xml.ID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1_IDGen
{
    private static MessageDigest m_SHA1 = null;
    private static SHA1_IDGen    m_Instance = null;
    private static final String  IDCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";

    protected SHA1_IDGen( ) throws NoSuchAlgorithmException
    {
        m_SHA1 = MessageDigest.getInstance( "SHA-1" );
    }

    public static synchronized SHA1_IDGen getInstance( ) throws NoSuchAlgorithmException
    {
        if( m_Instance == null ) m_Instance = new SHA1_IDGen( );
        return m_Instance;
    }

    /**
     * Emits two characters per byte after a leading i: one for the low six bits, then one for bits
     * 2 to 7. For byte 0x81 these are offsets 1 and 32, because the mask drops the sign bits that
     * >> copies in. A SHA-1 digest gives 41 characters.
     */
    public static String encode( byte[] rnds )
    {
        StringBuffer strbuf = new StringBuffer( ); strbuf.append( "i" );
        for( int idx=0; idx < rnds.length; idx++ )
        {
            int charOff = rnds[idx] & 0x3f;
            strbuf.append( IDCHARS.charAt( charOff ) );
            charOff = ( rnds[idx] >> 2 ) & 0x3f;
            strbuf.append( IDCHARS.charAt( charOff ) );
        }
        return strbuf.toString( );
    }

    public static String encode2( byte[] rnds, String prefix )
    {
        int charOff = 0;
        StringBuffer strbuf = new StringBuffer( prefix != null ? prefix : "" );
        // packs up to three bytes into 6-bit characters
        for( int idx=0; idx < rnds.length; idx += 3 )
        {
            // Combines bytes little-endian into up to 24 bits, and each mask stops a negative byte
            // from setting higher bits. One, two or three bytes yield two, three or four
            // characters; a lone 0xFF gives offsets 63 and 3. A 20-byte digest yields 27
            // characters after the prefix.
            int bits = rnds[ idx ] & 0xff;
            bits |= ( idx+1 < rnds.length ? ( ( rnds[ idx+1 ] << 8 ) & 0xff00 ) : 0 );
            bits |= ( idx+2 < rnds.length ? ( ( rnds[ idx+2 ] << 16 ) & 0xff0000 ) : 0 );
            charOff = bits & 0x3f;
            strbuf.append( IDCHARS.charAt( charOff ) );
            bits >>= 6;
            charOff = bits & 0x3f;
            strbuf.append( IDCHARS.charAt( charOff ) );
            if( idx+1 < rnds.length )
            {
                bits >>= 6;
                charOff = bits & 0x3f;
                strbuf.append( IDCHARS.charAt( charOff ) );
            }
            if( idx+2 < rnds.length )
            {
                bits >>= 6;
                charOff = bits & 0x3f;
                strbuf.append( IDCHARS.charAt( charOff ) );
            }
        }
        return strbuf.toString( );
    }

    /**
     * Here and below, digest() resets the digest, so each call hashes only its own key's
     * default-charset bytes.
     */
    public synchronized ID getHashedID( String key )
    {
        m_SHA1.update( key.getBytes( ) );
        return new ID( encode( m_SHA1.digest( ) ) );
    }

    public synchronized String getHash( String key )
    {
        m_SHA1.update( key.getBytes( ) );
        return encode( m_SHA1.digest( ) );
    }

    public synchronized ID getHashedID2( String key )
    {
        m_SHA1.update( key.getBytes( ) );
        return new ID( encode2( m_SHA1.digest( ), "i" ) );
    }

    public synchronized String getHash2( String key )
    {
        m_SHA1.update( key.getBytes( ) );
        return encode2( m_SHA1.digest( ), "i" );
    }
}
