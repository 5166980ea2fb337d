package coreserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The type model of the stand-in core server (see CoreServer), read from the data file
 * typemodel.xml beside this class.
 */
final class TypeModelData
{
    private TypeModelData()
    {
    }

    static String text()
    {
        try (InputStream in = TypeModelData.class.getResourceAsStream("typemodel.xml")) //$NON-NLS-1$
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
