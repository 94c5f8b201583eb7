/*
 * Serialises a Class as its name string and reads it back by loading that name through the system
 * class loader. A JSON null maps to a null Class in both directions.
 */
package com.ca.calabs.bilby.input;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ClassTypeAdapter<C> extends TypeAdapter<Class<C>>
{
    @Override
    public Class<C> read(JsonReader reader) throws IOException
    {
        Class<C> cl = null;

        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
        }
        else
        {
            // Just read in the string of the class name
            String classname = reader.nextString();

            // Only classes visible to the system class loader can be resolved here.
            ClassLoader loader = ClassLoader.getSystemClassLoader();

            try
            {
                // The unchecked cast does not check C; a wrong type only surfaces later, where the
                // class is used.
                cl = (Class<C>) loader.loadClass(classname);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                // ClassNotFoundException is rethrown as IOException so Gson reports it as a read
                // failure.
                throw new IOException("Cannot load class " + classname);
            }

        }

        return cl;
    }

    @Override
    public void write(JsonWriter writer, Class<C> cl) throws IOException
    {
        if (cl == null)
        {
            writer.nullValue();
            return;
        }

        //Get the name
        String classname = cl.getName();
        
        writer.value(classname);
    }

}
