/*
 * A Gson TypeAdapterFactory that handles only fields declared with exactly baseType. For such a
 * field it writes the value through Gson's adapter for the value's runtime class and puts an
 * "@type" label in front of those fields. Reading reverses this: it removes the label, looks up
 * the registered class by its name and hands the remaining object to that class's adapter. The two
 * name maps are filled by registerSubtype and are read on every write and read, so the factory and
 * every adapter it creates share them.
 */
package com.ca.calabs.bilby.input;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime type adapter for fields declared with an abstract base type: each value is written as
 * its own fields plus a label naming its registered subtype, and read back by that label.
 */
public class GsonRTAdapterFactory<T> implements TypeAdapterFactory
{
    private static final String TYPE_LABEL = "@type";

    private final Class<T> baseType;
    /**
     * label2type and type2label are kept as inverses; registering two classes with the same simple
     * name leaves label2type pointing at the later one, while both classes stay in type2label.
     */
    private final Map<String, Class<?>> label2type = new HashMap<String, Class<?>>();
    private final Map<Class<?>, String> type2label = new HashMap<Class<?>, String>();

    /**
     * Private, so instances come only from of(), which returns one factory that registerSubtype
     * calls can then be chained on.
     */
    private GsonRTAdapterFactory(Class<T> baseType)
    {
        this.baseType = baseType;
    }

    public static <T> GsonRTAdapterFactory<T> of(Class<T> baseType)
    {
        return new GsonRTAdapterFactory<T>(baseType);
    }

    /**
     * The subtype's simple name is its label.
     */
    public GsonRTAdapterFactory<T> registerSubtype(Class<? extends T> type)
    {
        label2type.put(type.getSimpleName(), type);
        type2label.put(type, type.getSimpleName());
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type)
    {
        // The raw type is compared exactly, so a token for a subtype gets null here and Gson falls
        // through to its other factories; that is how delegate() can fetch a subtype's plain
        // adapter without coming back to this one.
        if (type.getRawType() != baseType)
        {
            return null;
        }
        // Values pass through a JsonElement tree so the label can be added or removed before the
        // real adapter sees the fields.
        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        // Inside the anonymous adapter "this" is the adapter, so the factory is captured here for
        // getDelegateAdapter, which needs the factory to skip past.
        final TypeAdapterFactory self = this;
        return new TypeAdapter<R>()
        {
            @SuppressWarnings("unchecked")
            private TypeAdapter<R> delegate(Class<?> subtype)
            {
                return (TypeAdapter<R>) gson.getDelegateAdapter(self, TypeToken.get(subtype));
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException
            {
                // The lookup uses the exact runtime class: an unregistered subclass of a
                // registered subtype, such as an anonymous one, has no label and is rejected.
                String label = type2label.get(value.getClass());
                if (label == null)
                {
                    throw new JsonParseException("Cannot serialize " + value.getClass().getName()
                            + ": not a registered subtype of " + baseType.getName());
                }
                // The subtype's adapter is expected to produce a JSON object; its fields are
                // copied after the label so the label comes first in the output.
                JsonObject fields = delegate(value.getClass()).toJsonTree(value).getAsJsonObject();
                JsonObject labelled = new JsonObject();
                labelled.add(TYPE_LABEL, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : fields.entrySet())
                {
                    labelled.add(e.getKey(), e.getValue());
                }
                elements.write(out, labelled);
            }

            @Override
            public R read(JsonReader in) throws IOException
            {
                // remove() both fetches the label and strips it from the tree, so the subtype
                // adapter never sees an "@type" field.
                JsonObject obj = elements.read(in).getAsJsonObject();
                JsonElement label = obj.remove(TYPE_LABEL);
                // A missing label and an unregistered label both end in the exception below; when
                // the label is missing, its text in the message is null.
                Class<?> subtype = (label == null) ? null : label2type.get(label.getAsString());
                if (subtype == null)
                {
                    throw new JsonParseException("Cannot deserialize " + baseType.getName()
                            + ": unknown subtype label " + label);
                }
                // nullSafe() below writes a null value as JSON null and reads JSON null back as
                // null, so neither write nor read is ever called with null.
                return delegate(subtype).fromJsonTree(obj);
            }
        }.nullSafe();
    }
}
