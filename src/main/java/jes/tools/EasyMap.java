package jes.tools;

import java.util.HashMap;

/**
 * A map that is filled by chained putValue calls. Callers use it raw (new EasyMap()), so one
 * EasyMap serves where a Map&lt;String, Object&gt; or a Map&lt;String, String&gt; is wanted.
 */
public class EasyMap<K, V> extends HashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    public EasyMap<K, V> putValue(K key, V value)
    {
        put(key, value);
        return this;
    }
}
