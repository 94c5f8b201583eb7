/*
 * Holds one record with a required numeric id and text label plus five optional collections: a
 * byte list, a string list, a list of long lists, a string-to-string map and a long-to-double map.
 * Data moves in and out through the Thrift TBase contract. read and write look up a scheme factory
 * by the protocol's scheme class and hand off to either a tagged, field-by-field standard scheme
 * or a compact positional tuple scheme. Presence is tracked by a bit vector for the primitive id
 * and by non-null references for every other field, and equals, compareTo, toString and both
 * schemes consult those checks. Java serialization is routed through the compact protocol, so it
 * uses the same encoding and validation.
 */
package com.ca.calabs.vat.thrift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * The fields are public and mutable, so callers may assign them directly. Assigning id that way
 * does not touch its isset bit, which only setId, setIdIsSet, the constructors, clear, unsetId and
 * the readers change.
 */
public class TMetaDesc implements TBase<TMetaDesc, TMetaDesc._Fields>, Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme; the tuple scheme writes no
   * struct header at all.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TMetaDesc");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. The ids 1 to 7 must
   * match the _Fields constants and the case labels in the standard reader, or the reader will
   * skip the field as unknown.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  private static final TField LABEL_FIELD_DESC = new TField("label", TType.STRING, (short)2);
  private static final TField CORE_FIELD_DESC = new TField("core", TType.LIST, (short)3);
  private static final TField ASSOC_TYPES_FIELD_DESC = new TField("assocTypes", TType.LIST, (short)4);
  private static final TField ASSOCA_FIELD_DESC = new TField("assoca", TType.LIST, (short)5);
  private static final TField ATTRIBS_FIELD_DESC = new TField("attribs", TType.MAP, (short)6);
  private static final TField WEIGHTS_FIELD_DESC = new TField("weights", TType.MAP, (short)7);

  /**
   * Keyed by the scheme class that a protocol reports through getScheme. read and write look a
   * factory up here, so only protocols whose scheme is standard or tuple find one.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new TMetaDescStandardSchemeFactory());
    schemes.put(TupleScheme.class, new TMetaDescTupleSchemeFactory());
  }

  /**
   * Primitive, so it can never be null; whether it was assigned is recorded separately in bit 0 of
   * __isset_bit_vector.
   */
  public long id; // required
  /**
   * Presence is simply a non-null value; validate rejects a struct whose label is null.
   */
  public String label; // required
  /**
   * Each optional collection counts as present when non-null, so an empty list or map is still
   * present and is written as a zero-length field.
   */
  public List<Byte> core; // optional
  public List<String> assocTypes; // optional
  public List<List<Long>> assoca; // optional
  public Map<String,String> attribs; // optional
  public Map<Long,Double> weights; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * The short ids here are the wire ids; they must stay equal to the ids in the field
     * descriptors above.
     */
    ID((short)1, "id"),
    LABEL((short)2, "label"),
    CORE((short)3, "core"),
    ASSOC_TYPES((short)4, "assocTypes"),
    ASSOCA((short)5, "assoca"),
    ATTRIBS((short)6, "attribs"),
    WEIGHTS((short)7, "weights");

    /**
     * Filled once from every constant in the static block below, so findByName is a single
     * case-sensitive map lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Example: 5 returns ASSOCA, while 0 or 8 returns null, which lets callers treat the id as
      // unknown instead of failing.
      switch(fieldId) {
        case 1: // ID
          return ID;
        case 2: // LABEL
          return LABEL;
        case 3: // CORE
          return CORE;
        case 4: // ASSOC_TYPES
          return ASSOC_TYPES;
        case 5: // ASSOCA
          return ASSOCA;
        case 6: // ATTRIBS
          return ATTRIBS;
        case 7: // WEIGHTS
          return WEIGHTS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For callers that treat an unknown id as an error rather than as data to skip.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __ID_ISSET_ID = 0;
  /**
   * Bit 0 records whether id was assigned; one bit is enough because id is the only primitive
   * field needing it.
   */
  private BitSet __isset_bit_vector = new BitSet(1);
  private _Fields optionals[] = {_Fields.CORE,_Fields.ASSOC_TYPES,_Fields.ASSOCA,_Fields.ATTRIBS,_Fields.WEIGHTS};
  /**
   * Read-only per-field metadata, registered globally with FieldMetaData under this class so
   * generic code can look up each field's type and requiredness.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in declaration order, id through weights.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ID, new FieldMetaData("id", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.LABEL, new FieldMetaData("label", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CORE, new FieldMetaData("core", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.BYTE))));
    tmpMap.put(_Fields.ASSOC_TYPES, new FieldMetaData("assocTypes", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    // Nested list metadata mirrors the list-of-lists-of-i64 shape of assoca.
    tmpMap.put(_Fields.ASSOCA, new FieldMetaData("assoca", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.I64)))));
    tmpMap.put(_Fields.ATTRIBS, new FieldMetaData("attribs", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.WEIGHTS, new FieldMetaData("weights", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.I64), 
            new FieldValueMetaData(TType.DOUBLE))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registration runs once, when the class is first initialized.
    FieldMetaData.addStructMetaDataMap(TMetaDesc.class, metaDataMap);
  }

  public TMetaDesc() {
  }

  /**
   * Sets the isset bit for id but nothing for label, since label presence is just non-null; a null
   * label here leaves the struct failing validate.
   */
  public TMetaDesc(
    long id,
    String label)
  {
    this();
    this.id = id;
    setIdIsSet(true);
    this.label = label;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TMetaDesc(TMetaDesc other) {
    // Copies the presence bits first, so an unset id stays unset in the copy even though its
    // primitive value is copied as well.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.id = other.id;
    if (other.isSetLabel()) {
      this.label = other.label;
    }
    // Each collection is rebuilt into a fresh ArrayList or HashMap, so later changes to either
    // struct's containers do not reach the other. The elements are shared, which is harmless
    // because Byte, String, Long and Double are immutable.
    if (other.isSetCore()) {
      List<Byte> __this__core = new ArrayList<Byte>();
      for (Byte other_element : other.core) {
        __this__core.add(other_element);
      }
      this.core = __this__core;
    }
    if (other.isSetAssocTypes()) {
      List<String> __this__assocTypes = new ArrayList<String>();
      for (String other_element : other.assocTypes) {
        __this__assocTypes.add(other_element);
      }
      this.assocTypes = __this__assocTypes;
    }
    if (other.isSetAssoca()) {
      // Inner lists are copied one by one as well, so the copy shares no list object with the
      // source at either level.
      List<List<Long>> __this__assoca = new ArrayList<List<Long>>();
      for (List<Long> other_element : other.assoca) {
        List<Long> __this__assoca_copy = new ArrayList<Long>();
        for (Long other_element_element : other_element) {
          __this__assoca_copy.add(other_element_element);
        }
        __this__assoca.add(__this__assoca_copy);
      }
      this.assoca = __this__assoca;
    }
    if (other.isSetAttribs()) {
      // The copy is always a HashMap whatever map type the source held, so its iteration order,
      // and so its write order, can differ from the source.
      Map<String,String> __this__attribs = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.attribs.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__attribs_copy_key = other_element_key;

        String __this__attribs_copy_value = other_element_value;

        __this__attribs.put(__this__attribs_copy_key, __this__attribs_copy_value);
      }
      this.attribs = __this__attribs;
    }
    if (other.isSetWeights()) {
      Map<Long,Double> __this__weights = new HashMap<Long,Double>();
      for (Map.Entry<Long, Double> other_element : other.weights.entrySet()) {

        Long other_element_key = other_element.getKey();
        Double other_element_value = other_element.getValue();

        Long __this__weights_copy_key = other_element_key;

        Double __this__weights_copy_value = other_element_value;

        __this__weights.put(__this__weights_copy_key, __this__weights_copy_value);
      }
      this.weights = __this__weights;
    }
  }

  /**
   * Returns an independent struct built by the copy constructor above.
   */
  public TMetaDesc deepCopy() {
    return new TMetaDesc(this);
  }

  @Override
  public void clear() {
    setIdIsSet(false);
    this.id = 0;
    this.label = null;
    this.core = null;
    this.assocTypes = null;
    this.assoca = null;
    this.attribs = null;
    this.weights = null;
  }

  public long getId() {
    return this.id;
  }

  /**
   * Returns this so setters can be chained, for example new TMetaDesc().setId(7).setLabel("x").
   */
  public TMetaDesc setId(long id) {
    this.id = id;
    setIdIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the stored number stays, and getId still returns it.
   */
  public void unsetId() {
    __isset_bit_vector.clear(__ID_ISSET_ID);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_bit_vector.get(__ID_ISSET_ID);
  }

  public void setIdIsSet(boolean value) {
    __isset_bit_vector.set(__ID_ISSET_ID, value);
  }

  public String getLabel() {
    return this.label;
  }

  public TMetaDesc setLabel(String label) {
    this.label = label;
    return this;
  }

  public void unsetLabel() {
    this.label = null;
  }

  /** Returns true if field label is set (has been assigned a value) and false otherwise */
  public boolean isSetLabel() {
    return this.label != null;
  }

  /**
   * Only false has an effect; true cannot make a null label present, because presence is derived
   * from the reference itself.
   */
  public void setLabelIsSet(boolean value) {
    if (!value) {
      this.label = null;
    }
  }

  /**
   * Gives 0 both for a null list and an empty one; use isSetCore to tell them apart.
   */
  public int getCoreSize() {
    return (this.core == null) ? 0 : this.core.size();
  }

  /**
   * Returns null rather than an empty iterator when core is unset, so callers must check before
   * looping.
   */
  public Iterator<Byte> getCoreIterator() {
    return (this.core == null) ? null : this.core.iterator();
  }

  /**
   * Creates the list on first use, which also makes core present.
   */
  public void addToCore(byte elem) {
    if (this.core == null) {
      this.core = new ArrayList<Byte>();
    }
    this.core.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter this struct.
   */
  public List<Byte> getCore() {
    return this.core;
  }

  /**
   * Stores the list by reference; passing null has the same effect as unsetCore.
   */
  public TMetaDesc setCore(List<Byte> core) {
    this.core = core;
    return this;
  }

  public void unsetCore() {
    this.core = null;
  }

  /** Returns true if field core is set (has been assigned a value) and false otherwise */
  public boolean isSetCore() {
    return this.core != null;
  }

  public void setCoreIsSet(boolean value) {
    if (!value) {
      this.core = null;
    }
  }

  public int getAssocTypesSize() {
    return (this.assocTypes == null) ? 0 : this.assocTypes.size();
  }

  public Iterator<String> getAssocTypesIterator() {
    return (this.assocTypes == null) ? null : this.assocTypes.iterator();
  }

  /**
   * Creates the list on first use, which also makes assocTypes present.
   */
  public void addToAssocTypes(String elem) {
    if (this.assocTypes == null) {
      this.assocTypes = new ArrayList<String>();
    }
    this.assocTypes.add(elem);
  }

  public List<String> getAssocTypes() {
    return this.assocTypes;
  }

  public TMetaDesc setAssocTypes(List<String> assocTypes) {
    this.assocTypes = assocTypes;
    return this;
  }

  public void unsetAssocTypes() {
    this.assocTypes = null;
  }

  /** Returns true if field assocTypes is set (has been assigned a value) and false otherwise */
  public boolean isSetAssocTypes() {
    return this.assocTypes != null;
  }

  public void setAssocTypesIsSet(boolean value) {
    if (!value) {
      this.assocTypes = null;
    }
  }

  public int getAssocaSize() {
    return (this.assoca == null) ? 0 : this.assoca.size();
  }

  public Iterator<List<Long>> getAssocaIterator() {
    return (this.assoca == null) ? null : this.assoca.iterator();
  }

  /**
   * The inner list is stored by reference, not copied.
   */
  public void addToAssoca(List<Long> elem) {
    if (this.assoca == null) {
      this.assoca = new ArrayList<List<Long>>();
    }
    this.assoca.add(elem);
  }

  public List<List<Long>> getAssoca() {
    return this.assoca;
  }

  public TMetaDesc setAssoca(List<List<Long>> assoca) {
    this.assoca = assoca;
    return this;
  }

  public void unsetAssoca() {
    this.assoca = null;
  }

  /** Returns true if field assoca is set (has been assigned a value) and false otherwise */
  public boolean isSetAssoca() {
    return this.assoca != null;
  }

  public void setAssocaIsSet(boolean value) {
    if (!value) {
      this.assoca = null;
    }
  }

  public int getAttribsSize() {
    return (this.attribs == null) ? 0 : this.attribs.size();
  }

  /**
   * Creates a HashMap on first put; putting an existing key replaces its earlier value.
   */
  public void putToAttribs(String key, String val) {
    if (this.attribs == null) {
      this.attribs = new HashMap<String,String>();
    }
    this.attribs.put(key, val);
  }

  public Map<String,String> getAttribs() {
    return this.attribs;
  }

  public TMetaDesc setAttribs(Map<String,String> attribs) {
    this.attribs = attribs;
    return this;
  }

  public void unsetAttribs() {
    this.attribs = null;
  }

  /** Returns true if field attribs is set (has been assigned a value) and false otherwise */
  public boolean isSetAttribs() {
    return this.attribs != null;
  }

  public void setAttribsIsSet(boolean value) {
    if (!value) {
      this.attribs = null;
    }
  }

  public int getWeightsSize() {
    return (this.weights == null) ? 0 : this.weights.size();
  }

  /**
   * Key and value are boxed to Long and Double when stored.
   */
  public void putToWeights(long key, double val) {
    if (this.weights == null) {
      this.weights = new HashMap<Long,Double>();
    }
    this.weights.put(key, val);
  }

  public Map<Long,Double> getWeights() {
    return this.weights;
  }

  public TMetaDesc setWeights(Map<Long,Double> weights) {
    this.weights = weights;
    return this;
  }

  public void unsetWeights() {
    this.weights = null;
  }

  /** Returns true if field weights is set (has been assigned a value) and false otherwise */
  public boolean isSetWeights() {
    return this.weights != null;
  }

  public void setWeightsIsSet(boolean value) {
    if (!value) {
      this.weights = null;
    }
  }

  /**
   * Routes a generic value to the typed setter; null unsets the field. A value of the wrong class
   * fails at the cast with ClassCastException, and ID needs a Long, so an Integer is rejected.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case ID:
      if (value == null) {
        unsetId();
      } else {
        setId((Long)value);
      }
      break;

    case LABEL:
      if (value == null) {
        unsetLabel();
      } else {
        setLabel((String)value);
      }
      break;

    case CORE:
      if (value == null) {
        unsetCore();
      } else {
        // The generic cast is unchecked, so a list holding the wrong element type is accepted here
        // and only fails when its elements are used.
        setCore((List<Byte>)value);
      }
      break;

    case ASSOC_TYPES:
      if (value == null) {
        unsetAssocTypes();
      } else {
        setAssocTypes((List<String>)value);
      }
      break;

    case ASSOCA:
      if (value == null) {
        unsetAssoca();
      } else {
        setAssoca((List<List<Long>>)value);
      }
      break;

    case ATTRIBS:
      if (value == null) {
        unsetAttribs();
      } else {
        setAttribs((Map<String,String>)value);
      }
      break;

    case WEIGHTS:
      if (value == null) {
        unsetWeights();
      } else {
        setWeights((Map<Long,Double>)value);
      }
      break;

    }
  }

  /**
   * ID is boxed with Long.valueOf; every other field returns its live reference, which may be
   * null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ID:
      return Long.valueOf(getId());

    case LABEL:
      return getLabel();

    case CORE:
      return getCore();

    case ASSOC_TYPES:
      return getAssocTypes();

    case ASSOCA:
      return getAssoca();

    case ATTRIBS:
      return getAttribs();

    case WEIGHTS:
      return getWeights();

    }
    // A null field never gets here, since switching on null throws NullPointerException first.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue and setFieldValue, a null field is rejected explicitly with
    // IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ID:
      return isSetId();
    case LABEL:
      return isSetLabel();
    case CORE:
      return isSetCore();
    case ASSOC_TYPES:
      return isSetAssocTypes();
    case ASSOCA:
      return isSetAssoca();
    case ATTRIBS:
      return isSetAttribs();
    case WEIGHTS:
      return isSetWeights();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TMetaDesc)
      return this.equals((TMetaDesc)that);
    return false;
  }

  /**
   * Compares field by field in id order and returns false at the first difference. A field matches
   * when both sides lack it, or both have it with equal values. id is always treated as present,
   * so its isset bit is not consulted and only the numbers are compared.
   */
  public boolean equals(TMetaDesc that) {
    if (that == null)
      return false;

    boolean this_present_id = true;
    boolean that_present_id = true;
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }

    boolean this_present_label = true && this.isSetLabel();
    boolean that_present_label = true && that.isSetLabel();
    if (this_present_label || that_present_label) {
      if (!(this_present_label && that_present_label))
        return false;
      // Collections use their own equals, so lists compare element by element in order and maps
      // compare entries regardless of order.
      if (!this.label.equals(that.label))
        return false;
    }

    boolean this_present_core = true && this.isSetCore();
    boolean that_present_core = true && that.isSetCore();
    if (this_present_core || that_present_core) {
      if (!(this_present_core && that_present_core))
        return false;
      if (!this.core.equals(that.core))
        return false;
    }

    boolean this_present_assocTypes = true && this.isSetAssocTypes();
    boolean that_present_assocTypes = true && that.isSetAssocTypes();
    if (this_present_assocTypes || that_present_assocTypes) {
      if (!(this_present_assocTypes && that_present_assocTypes))
        return false;
      if (!this.assocTypes.equals(that.assocTypes))
        return false;
    }

    boolean this_present_assoca = true && this.isSetAssoca();
    boolean that_present_assoca = true && that.isSetAssoca();
    if (this_present_assoca || that_present_assoca) {
      if (!(this_present_assoca && that_present_assoca))
        return false;
      if (!this.assoca.equals(that.assoca))
        return false;
    }

    boolean this_present_attribs = true && this.isSetAttribs();
    boolean that_present_attribs = true && that.isSetAttribs();
    if (this_present_attribs || that_present_attribs) {
      if (!(this_present_attribs && that_present_attribs))
        return false;
      if (!this.attribs.equals(that.attribs))
        return false;
    }

    boolean this_present_weights = true && this.isSetWeights();
    boolean that_present_weights = true && that.isSetWeights();
    if (this_present_weights || that_present_weights) {
      if (!(this_present_weights && that_present_weights))
        return false;
      if (!this.weights.equals(that.weights))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders field by field in id order, first by presence and then by value, returning the first
   * nonzero result. Unset sorts before set, because Boolean false compares below true; for example
   * a struct with no core sorts before one with core when id and label tie.
   */
  public int compareTo(TMetaDesc other) {
    // Only differs for subclasses, in which case the order falls back to class names.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    TMetaDesc typedOther = (TMetaDesc)other;

    // Unlike equals, the isset bit of id is consulted here.
    lastComparison = Boolean.valueOf(isSetId()).compareTo(typedOther.isSetId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLabel()).compareTo(typedOther.isSetLabel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLabel()) {
      lastComparison = TBaseHelper.compareTo(this.label, typedOther.label);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCore()).compareTo(typedOther.isSetCore());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCore()) {
      lastComparison = TBaseHelper.compareTo(this.core, typedOther.core);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAssocTypes()).compareTo(typedOther.isSetAssocTypes());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAssocTypes()) {
      lastComparison = TBaseHelper.compareTo(this.assocTypes, typedOther.assocTypes);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAssoca()).compareTo(typedOther.isSetAssoca());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAssoca()) {
      lastComparison = TBaseHelper.compareTo(this.assoca, typedOther.assoca);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAttribs()).compareTo(typedOther.isSetAttribs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAttribs()) {
      lastComparison = TBaseHelper.compareTo(this.attribs, typedOther.attribs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWeights()).compareTo(typedOther.isSetWeights());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWeights()) {
      lastComparison = TBaseHelper.compareTo(this.weights, typedOther.weights);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Lets generic Thrift code map a wire id to a field; unknown ids give null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Picks the standard or tuple scheme by the protocol's scheme class; each call gets a new
    // scheme object from the factory.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // id and label are always printed, label as null when absent; each optional field appears only
    // when set. Example: id 3, label "a" and only weights {5=0.5} give TMetaDesc(id:3, label:a,
    // weights:{5=0.5}).
    StringBuilder sb = new StringBuilder("TMetaDesc(");
    boolean first = true;

    sb.append("id:");
    sb.append(this.id);
    first = false;
    // first was just set to false, so the separator before label is always written.
    if (!first) sb.append(", ");
    sb.append("label:");
    if (this.label == null) {
      sb.append("null");
    } else {
      sb.append(this.label);
    }
    first = false;
    if (isSetCore()) {
      if (!first) sb.append(", ");
      sb.append("core:");
      if (this.core == null) {
        sb.append("null");
      } else {
        sb.append(this.core);
      }
      first = false;
    }
    if (isSetAssocTypes()) {
      if (!first) sb.append(", ");
      sb.append("assocTypes:");
      if (this.assocTypes == null) {
        sb.append("null");
      } else {
        sb.append(this.assocTypes);
      }
      first = false;
    }
    if (isSetAssoca()) {
      if (!first) sb.append(", ");
      sb.append("assoca:");
      if (this.assoca == null) {
        sb.append("null");
      } else {
        sb.append(this.assoca);
      }
      first = false;
    }
    if (isSetAttribs()) {
      if (!first) sb.append(", ");
      sb.append("attribs:");
      if (this.attribs == null) {
        sb.append("null");
      } else {
        sb.append(this.attribs);
      }
      first = false;
    }
    if (isSetWeights()) {
      if (!first) sb.append(", ");
      sb.append("weights:");
      if (this.weights == null) {
        sb.append("null");
      } else {
        sb.append(this.weights);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only label is checked; id is primitive, so its absence is only detectable through the isset
   * bit, which the standard reader checks itself.
   */
  public void validate() throws TException {
    // check for required fields
    if (label == null) {
      throw new TProtocolException("Required field 'label' was not present! Struct: " + toString());
    }
  }

  /**
   * Encodes with the compact protocol straight onto the object stream. A TException is wrapped as
   * IOException, the only checked exception writeObject may throw. Writing validates, so
   * serializing a struct without a label fails.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization skips the constructor, so the isset bits must be recreated here.
      __isset_bit_vector = new BitSet(1);
      // The read path also validates, so stream data lacking id or label surfaces as an
      // IOException wrapping a TProtocolException.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Returns a new scheme object on each call; the scheme keeps no state between calls.
   */
  private static class TMetaDescStandardSchemeFactory implements SchemeFactory {
    public TMetaDescStandardScheme getScheme() {
      return new TMetaDescStandardScheme();
    }
  }

  private static class TMetaDescStandardScheme extends StandardScheme<TMetaDesc> {

    /**
     * Reads fields in whatever order they arrive until a STOP marker. A known id with an
     * unexpected wire type, and any unknown id, is skipped rather than failing, so data written
     * with extra or retyped fields still loads. A field that appears twice overwrites the earlier
     * value.
     */
    public void read(TProtocol iprot, TMetaDesc struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // ID
            if (schemeField.type == TType.I64) {
              struct.id = iprot.readI64();
              // This bit is what later proves that id arrived.
              struct.setIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // LABEL
            if (schemeField.type == TType.STRING) {
              struct.label = iprot.readString();
              // This call has no effect; label is present because it is now non-null.
              struct.setLabelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CORE
            if (schemeField.type == TType.LIST) {
              {
                TList _list0 = iprot.readListBegin();
                // The list is presized from the count in its header; a zero count still leaves
                // core present as an empty list.
                struct.core = new ArrayList<Byte>(_list0.size);
                for (int _i1 = 0; _i1 < _list0.size; ++_i1)
                {
                  byte _elem2;
                  _elem2 = iprot.readByte();
                  struct.core.add(_elem2);
                }
                iprot.readListEnd();
              }
              struct.setCoreIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // ASSOC_TYPES
            if (schemeField.type == TType.LIST) {
              {
                TList _list3 = iprot.readListBegin();
                struct.assocTypes = new ArrayList<String>(_list3.size);
                for (int _i4 = 0; _i4 < _list3.size; ++_i4)
                {
                  String _elem5;
                  _elem5 = iprot.readString();
                  struct.assocTypes.add(_elem5);
                }
                iprot.readListEnd();
              }
              struct.setAssocTypesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // ASSOCA
            if (schemeField.type == TType.LIST) {
              {
                TList _list6 = iprot.readListBegin();
                // Each outer element is itself a list with its own header, read and closed before
                // the next element starts.
                struct.assoca = new ArrayList<List<Long>>(_list6.size);
                for (int _i7 = 0; _i7 < _list6.size; ++_i7)
                {
                  List<Long> _elem8;
                  {
                    TList _list9 = iprot.readListBegin();
                    _elem8 = new ArrayList<Long>(_list9.size);
                    for (int _i10 = 0; _i10 < _list9.size; ++_i10)
                    {
                      long _elem11;
                      _elem11 = iprot.readI64();
                      _elem8.add(_elem11);
                    }
                    iprot.readListEnd();
                  }
                  struct.assoca.add(_elem8);
                }
                iprot.readListEnd();
              }
              struct.setAssocaIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // ATTRIBS
            if (schemeField.type == TType.MAP) {
              {
                TMap _map12 = iprot.readMapBegin();
                // Capacity is twice the entry count, so the map fills without resizing at the
                // default 0.75 load factor; for 6 entries a capacity of 12 is requested.
                struct.attribs = new HashMap<String,String>(2*_map12.size);
                for (int _i13 = 0; _i13 < _map12.size; ++_i13)
                {
                  String _key14;
                  String _val15;
                  _key14 = iprot.readString();
                  _val15 = iprot.readString();
                  struct.attribs.put(_key14, _val15);
                }
                iprot.readMapEnd();
              }
              struct.setAttribsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // WEIGHTS
            if (schemeField.type == TType.MAP) {
              {
                TMap _map16 = iprot.readMapBegin();
                struct.weights = new HashMap<Long,Double>(2*_map16.size);
                for (int _i17 = 0; _i17 < _map16.size; ++_i17)
                {
                  long _key18;
                  double _val19;
                  _key18 = iprot.readI64();
                  _val19 = iprot.readDouble();
                  // A key that repeats in the stream keeps only its last value.
                  struct.weights.put(_key18, _val19);
                }
                iprot.readMapEnd();
              }
              struct.setWeightsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      if (!struct.isSetId()) {
        // The whole struct has been consumed by now, so even when this throws the stream is
        // positioned past it.
        throw new TProtocolException("Required field 'id' was not found in serialized data! Struct: " + struct.toString());
      }
      // Checks label after the read; id was checked just above.
      struct.validate();
    }

    public void write(TProtocol oprot, TMetaDesc struct) throws TException {
      // Validates before writing anything, so a null label fails with no bytes emitted.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // id is written every time, whatever its isset bit says, since it is required.
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI64(struct.id);
      oprot.writeFieldEnd();
      if (struct.label != null) {
        oprot.writeFieldBegin(LABEL_FIELD_DESC);
        oprot.writeString(struct.label);
        oprot.writeFieldEnd();
      }
      // Unset optional fields are left out entirely, so a reader of this data leaves them as they
      // were.
      if (struct.core != null) {
        if (struct.isSetCore()) {
          oprot.writeFieldBegin(CORE_FIELD_DESC);
          {
            // The header carries the element type and count, so a reader, or skip, can consume the
            // list without knowing its schema.
            oprot.writeListBegin(new TList(TType.BYTE, struct.core.size()));
            for (byte _iter20 : struct.core)
            {
              oprot.writeByte(_iter20);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.assocTypes != null) {
        if (struct.isSetAssocTypes()) {
          oprot.writeFieldBegin(ASSOC_TYPES_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRING, struct.assocTypes.size()));
            for (String _iter21 : struct.assocTypes)
            {
              oprot.writeString(_iter21);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.assoca != null) {
        if (struct.isSetAssoca()) {
          oprot.writeFieldBegin(ASSOCA_FIELD_DESC);
          {
            // The outer header says the elements are lists; each inner list then gets its own
            // header declaring I64 elements.
            oprot.writeListBegin(new TList(TType.LIST, struct.assoca.size()));
            for (List<Long> _iter22 : struct.assoca)
            {
              {
                oprot.writeListBegin(new TList(TType.I64, _iter22.size()));
                for (long _iter23 : _iter22)
                {
                  oprot.writeI64(_iter23);
                }
                oprot.writeListEnd();
              }
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.attribs != null) {
        if (struct.isSetAttribs()) {
          oprot.writeFieldBegin(ATTRIBS_FIELD_DESC);
          {
            // Entries go out in the map's iteration order, which for a HashMap follows no set
            // order.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, struct.attribs.size()));
            for (Map.Entry<String, String> _iter24 : struct.attribs.entrySet())
            {
              oprot.writeString(_iter24.getKey());
              oprot.writeString(_iter24.getValue());
            }
            oprot.writeMapEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.weights != null) {
        if (struct.isSetWeights()) {
          oprot.writeFieldBegin(WEIGHTS_FIELD_DESC);
          {
            oprot.writeMapBegin(new TMap(TType.I64, TType.DOUBLE, struct.weights.size()));
            for (Map.Entry<Long, Double> _iter25 : struct.weights.entrySet())
            {
              oprot.writeI64(_iter25.getKey());
              oprot.writeDouble(_iter25.getValue());
            }
            oprot.writeMapEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker is what ends the field loop in read.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Returns a new tuple scheme on each call, as the standard factory does.
   */
  private static class TMetaDescTupleSchemeFactory implements SchemeFactory {
    public TMetaDescTupleScheme getScheme() {
      return new TMetaDescTupleScheme();
    }
  }

  /**
   * Writes fields by position with no ids or type tags, so writer and reader must agree exactly on
   * field order. That makes it smaller than the standard scheme, but it cannot skip fields it does
   * not know.
   */
  private static class TMetaDescTupleScheme extends TupleScheme<TMetaDesc> {

    @Override
    public void write(TProtocol prot, TMetaDesc struct) throws TException {
      // The cast holds because only a protocol reporting TupleScheme reaches this scheme through
      // the factory map.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // id and label come first, always, in that order, with no presence flag of their own.
      oprot.writeI64(struct.id);
      oprot.writeString(struct.label);
      // One bit per optional field in declaration order: 0 core, 1 assocTypes, 2 assoca, 3
      // attribs, 4 weights. Example: with only core and weights set, bits 0 and 4 are written, and
      // the reader then expects exactly those two bodies, core first.
      BitSet optionals = new BitSet();
      if (struct.isSetCore()) {
        optionals.set(0);
      }
      if (struct.isSetAssocTypes()) {
        optionals.set(1);
      }
      if (struct.isSetAssoca()) {
        optionals.set(2);
      }
      if (struct.isSetAttribs()) {
        optionals.set(3);
      }
      if (struct.isSetWeights()) {
        optionals.set(4);
      }
      // A fixed width of 5 matches the readBitSet(5) call on the read side.
      oprot.writeBitSet(optionals, 5);
      if (struct.isSetCore()) {
        {
          // Collections carry only an i32 count before their elements, with no type header, since
          // both sides already know the types.
          oprot.writeI32(struct.core.size());
          for (byte _iter26 : struct.core)
          {
            oprot.writeByte(_iter26);
          }
        }
      }
      if (struct.isSetAssocTypes()) {
        {
          oprot.writeI32(struct.assocTypes.size());
          for (String _iter27 : struct.assocTypes)
          {
            oprot.writeString(_iter27);
          }
        }
      }
      if (struct.isSetAssoca()) {
        {
          oprot.writeI32(struct.assoca.size());
          for (List<Long> _iter28 : struct.assoca)
          {
            {
              // Each inner list is prefixed by its own count, so inner lists may differ in length.
              oprot.writeI32(_iter28.size());
              for (long _iter29 : _iter28)
              {
                oprot.writeI64(_iter29);
              }
            }
          }
        }
      }
      if (struct.isSetAttribs()) {
        {
          oprot.writeI32(struct.attribs.size());
          for (Map.Entry<String, String> _iter30 : struct.attribs.entrySet())
          {
            oprot.writeString(_iter30.getKey());
            oprot.writeString(_iter30.getValue());
          }
        }
      }
      if (struct.isSetWeights()) {
        {
          oprot.writeI32(struct.weights.size());
          for (Map.Entry<Long, Double> _iter31 : struct.weights.entrySet())
          {
            oprot.writeI64(_iter31.getKey());
            oprot.writeDouble(_iter31.getValue());
          }
        }
      }
    }

    @Override
    public void read(TProtocol prot, TMetaDesc struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Must mirror write exactly: id, label, the 5-bit mask, then each flagged field in bit
      // order. Reading out of step would misread every byte that follows.
      struct.id = iprot.readI64();
      struct.setIdIsSet(true);
      struct.label = iprot.readString();
      // label is taken as present, since write always emits it.
      struct.setLabelIsSet(true);
      // Optional fields whose bit is clear are left as they were in struct, not reset to null.
      BitSet incoming = iprot.readBitSet(5);
      if (incoming.get(0)) {
        {
          // The TList is built locally only to hold the count; nothing but that i32 is read from
          // the stream.
          TList _list32 = new TList(TType.BYTE, iprot.readI32());
          struct.core = new ArrayList<Byte>(_list32.size);
          for (int _i33 = 0; _i33 < _list32.size; ++_i33)
          {
            byte _elem34;
            _elem34 = iprot.readByte();
            struct.core.add(_elem34);
          }
        }
        struct.setCoreIsSet(true);
      }
      if (incoming.get(1)) {
        {
          TList _list35 = new TList(TType.STRING, iprot.readI32());
          struct.assocTypes = new ArrayList<String>(_list35.size);
          for (int _i36 = 0; _i36 < _list35.size; ++_i36)
          {
            String _elem37;
            _elem37 = iprot.readString();
            struct.assocTypes.add(_elem37);
          }
        }
        struct.setAssocTypesIsSet(true);
      }
      if (incoming.get(2)) {
        {
          // Each of these elements is an inner list read as its own count followed by that many
          // i64 values.
          TList _list38 = new TList(TType.LIST, iprot.readI32());
          struct.assoca = new ArrayList<List<Long>>(_list38.size);
          for (int _i39 = 0; _i39 < _list38.size; ++_i39)
          {
            List<Long> _elem40;
            {
              TList _list41 = new TList(TType.I64, iprot.readI32());
              _elem40 = new ArrayList<Long>(_list41.size);
              for (int _i42 = 0; _i42 < _list41.size; ++_i42)
              {
                long _elem43;
                _elem43 = iprot.readI64();
                _elem40.add(_elem43);
              }
            }
            struct.assoca.add(_elem40);
          }
        }
        struct.setAssocaIsSet(true);
      }
      if (incoming.get(3)) {
        {
          TMap _map44 = new TMap(TType.STRING, TType.STRING, iprot.readI32());
          // Same doubled capacity as the standard reader, so filling the map does not trigger a
          // resize.
          struct.attribs = new HashMap<String,String>(2*_map44.size);
          for (int _i45 = 0; _i45 < _map44.size; ++_i45)
          {
            String _key46;
            String _val47;
            _key46 = iprot.readString();
            _val47 = iprot.readString();
            struct.attribs.put(_key46, _val47);
          }
        }
        struct.setAttribsIsSet(true);
      }
      if (incoming.get(4)) {
        {
          TMap _map48 = new TMap(TType.I64, TType.DOUBLE, iprot.readI32());
          // A key repeated in the data keeps only its last value, as in the standard reader.
          struct.weights = new HashMap<Long,Double>(2*_map48.size);
          for (int _i49 = 0; _i49 < _map48.size; ++_i49)
          {
            long _key50;
            double _val51;
            _key50 = iprot.readI64();
            _val51 = iprot.readDouble();
            struct.weights.put(_key50, _val51);
          }
        }
        struct.setWeightsIsSet(true);
      }
    }
  }

}
