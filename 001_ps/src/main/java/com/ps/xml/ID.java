package com.ps.xml;

import java.security.SecureRandom;

/**
 * The ID class is used to identify each Integraschematic item.
 * <br>
 * By default the ID contains a 96 bit random string identifying the item, this is
 * used
 * to identify integraschematic items accross different sheet.
 */
public class ID
{

    /**
     * Holds the empty string, so isValid() is false for it.
     */
    public static final ID EMPTY = new ID("");

    private String m_IDStr;

    private static final SecureRandom m_Rand = new SecureRandom();

    /**
     * characters allowed in IDs
     */
    private static final String IDCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";

    /**
     * Create a new ID.
     * <br>
     * The ID will be filled with a random value.
     */
    public ID()
    {
        // 96 bits give 16 random characters, so the string is "i" plus 16 characters, 17 in total.
        generate(96);
    }

    /**
     * Create a new ID with given number of bits.
     * 
     * An ID will be filled with random values.
     * @param numbits Number of bits
     */
    public ID(int numbits)
    {
        generate(numbits);
    }

    /**
     * Create a ID with given String
     * 
     * @param id ID String
     */
    public ID(String id)
    {
        m_IDStr = id;
    }

    /**
     * Create random bytes.
     * @param num number of random bytes
     * @return array of bytes containing random data
     */
    private byte[] randomize(int num)
    {
        byte[] res = new byte[num];

        m_Rand.nextBytes(res);

        return res;
    }

    /**
     * Encode the random values into the IDStr
     * 
     * @param rnds random bytes
     * @param numbits Number of bits for the ID
     */
    private void encode(byte[] rnds, int numbits)
    {
        StringBuffer strbuf = new StringBuffer(m_IDStr);
        
        for (int idx = 0; idx < rnds.length; ++idx)
        {
             // Only the low 6 bits of each byte are used, indexing the 64-character table; the top
             // two bits are discarded.
             int charOff = (rnds[idx] & 0x3f); 

             strbuf.append(IDCHARS.charAt(charOff));
        }
        m_IDStr = strbuf.toString();
    }

    /**
     * Generate ID with given bits.
     * 
     * @param numbits Number of bits for the ID
     */
    public void generate(int numbits)
    {
        // tag prefix for identification as node
        m_IDStr = "i"; 
        // generate 6 bits per character
        byte[] rnds = randomize((numbits + 5) / 6);
        // The character count rounds up: 100 bits give (100 + 5) / 6 = 17 characters, and 96 bits
        // give 16.
        encode(rnds, numbits);
    }

    /**
     * Generate string representation
     */
    @Override
    public String toString()
    {
        return m_IDStr;
    }

    /**
     * Equality and hashing use only the ID string. An ID constructed with a null string throws
     * NullPointerException in equals and hashCode.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof ID)
        {
            return m_IDStr.equals(other.toString());
        }
        // super.equals is an identity check against this ID, so any non-ID argument, including a
        // String passed as Object, is never equal. Use equals(String) to compare with a raw
        // string.
        return super.equals(other);
    }

    public boolean equals(String other)
    {
        return m_IDStr.equals(other);
    }

    @Override
    public int hashCode()
    {
        return m_IDStr.hashCode();
    }

    /**
     * The length of the ID
     * @return length of the ID string
     */
    public int length()
    {
        return m_IDStr.length(); 
    }

    /**
     * An ID is valid if the ID string is set and not empty.
     * 
     * @return true if the ID is valid
     */
    public boolean isValid()
    {
        if (m_IDStr != null
                && !m_IDStr.equals(""))
        {
            return true;
        }
        return false;
    }
}
