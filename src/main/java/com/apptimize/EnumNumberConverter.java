/*
 * Converts between enum constants and their ordinals in both directions, with Integer.MAX_VALUE
 * standing for null. The constructor builds an ordinal-to-constant map once. toSource reads the
 * ordinal directly. toTarget looks the number up in the map and, when nothing matches, throws a
 * JSONException formatted from a static message, the enum class and the int value.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

public class EnumNumberConverter<T extends Enum<?>> implements BidirectionalConverter<Number, T>
{
	private static final String message;
	
	/**
	 * Decodes the format message when the class loads: each character is XORed with one of five
	 * masks, chosen by its index modulo 5.
	 */
	static
	{
        int decryptValue;

        char[] c = "".toCharArray();

        for(int i = 0; i < c.length; i++)
        {
        	switch(i % 5)
        	{
        		case 0:
        			decryptValue = 51;
			        break;
			    case 1:
			    	decryptValue = 96;
			        break;
		        case 2:
		        	decryptValue = 75;
			        break;
		        case 3:
		        	decryptValue = 81;
			        break;
		        default:
		        	decryptValue = 96;
			        break;
			}
        	
        	c[i] = (char)(c[i] ^ decryptValue);
        }

        message = new String(c).intern();
    } 

    private Class<T> enumClass;
    private HashMap<Integer, T> valuesByOrdinal;

    public EnumNumberConverter(Class<T> enumClassParam)
    {
        boolean loopBreak = com.apptimize.FlowFlags.loopBreak;
        enumClass = enumClassParam;
        valuesByOrdinal = new HashMap<Integer, T>();

        for (T t : enumClass.getEnumConstants())
        {
            // Map the ordinal of this enum constant to the constant
            valuesByOrdinal.put(t.ordinal(), t);

            if (loopBreak)
            {
                break;
            }
        }
    }

    @Override
    public Number toSource(T targetObject)
    {
        if (null == targetObject)
        {
            // Null becomes Integer.MAX_VALUE, the marker that toTarget turns back into null.
            return Integer.MAX_VALUE;
        }

        return targetObject.ordinal();
    }

    @Override
    public T toTarget(Number sourceObject) throws JSONException
    {
        // Only an Integer equals Integer.MAX_VALUE here, so a Long of 2147483647 is not read as
        // null and goes on to the lookup.
        if (sourceObject.equals(Integer.MAX_VALUE))
        {
            return null;
        }

        // intValue truncates, so a source of 1.9 looks up ordinal 1.
        if (valuesByOrdinal.containsKey(sourceObject.intValue()))
        {
            return valuesByOrdinal.get(sourceObject.intValue());
        }

        // Error -- the value cannot be assigned to the enum
        throw new JSONException(String.format(message, enumClass, sourceObject.intValue()));
    }

    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    @Override
    public Class<T> getTargetType()
    {
        return enumClass;
    }
}
