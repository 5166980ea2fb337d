package coreserver;

final class TypeModelData
{
    static String text()
    {
        return null;
    }
}
