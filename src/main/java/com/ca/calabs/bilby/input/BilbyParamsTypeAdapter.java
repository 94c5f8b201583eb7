/*
 * Stores a BilbyParams in JSON as one string value whose content is its asProperties map encoded
 * as JSON, so the params are encoded twice. read reverses this by parsing the string back into
 * Properties and passing it to the BilbyParams constructor, and both directions use the shared
 * BilbyGsonAdapter Gson.
 */
package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.factory.BilbyParams;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Properties;

public class BilbyParamsTypeAdapter extends TypeAdapter<BilbyParams>
{
    @Override
    public BilbyParams read(JsonReader reader) throws IOException
    {
        BilbyParams bp = null;

        // The null token has to be consumed so the reader moves past it; the method then returns
        // null.
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
        }
        else
        {
            // Just convert to a string
            String jstr = reader.nextString();

            // Now gson from this
            Type ttype = new TypeToken<Properties>()
            {
            }.getType();

            Gson gson = BilbyGsonAdapter.getGson();

            Properties prop =
                    gson.fromJson(jstr, ttype);

            //Now create params :)
            bp = new BilbyParams(prop);
        }

        return bp;
    }

    @Override
    public void write(JsonWriter writer, BilbyParams bp) throws IOException
    {
        if (bp == null)
        {
            writer.nullValue();
            return;
        }
        
        Properties prop = bp.asProperties();
        
        Type ttype = new TypeToken<Properties>()
                {
                }.getType();

        Gson gson = BilbyGsonAdapter.getGson();

        String jstr =
                gson.toJson(prop, ttype);
        
        // Written as an escaped string, so read gets the whole nested document back from a single
        // nextString call.
        writer.value(jstr);
    }

}
