/*
 * A hand-written Thrift struct with one field: a map from strings to lists of TMetaDesc. read()
 * loops over incoming fields until the STOP marker and builds the map entry by entry, letting each
 * TMetaDesc read itself from the same protocol. write() emits the field only when the map is
 * non-null, followed by STOP, so the two methods round-trip each other.
 */
package com.ca.calabs.vat.thrift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The struct { 1: map<string, list<TMetaDesc>> alldesc }, read and written field by field as the
 * standard scheme of generated code does.
 */
public class TAllDescriptions implements Serializable {
  private static final TStruct STRUCT_DESC = new TStruct("TAllDescriptions");

  private static final TField ALLDESC_FIELD_DESC = new TField("alldesc", TType.MAP, (short)1);

  /**
   * Nothing enforces "required": when the field is absent, read leaves this null and write omits
   * it.
   */
  public Map<String,List<TMetaDesc>> alldesc; // required

  public TAllDescriptions() {
  }

  public TAllDescriptions(Map<String,List<TMetaDesc>> alldesc) {
    this();
    this.alldesc = alldesc;
  }

  /**
   * Unknown fields, and field 1 with another wire type, are skipped.
   */
  public void read(TProtocol iprot) throws TException {
    TField schemeField;
    iprot.readStructBegin();
    // Fields may arrive in any order, so the loop dispatches on each field id until readFieldBegin
    // reports STOP.
    while (true)
    {
      schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) { 
        break;
      }
      if (schemeField.id == 1 && schemeField.type == TType.MAP) {
        TMap _map0 = iprot.readMapBegin();
        // The capacity is doubled to stay under HashMap's default load factor, so filling
        // _map0.size entries does not trigger a rehash.
        alldesc = new HashMap<String,List<TMetaDesc>>(2*_map0.size);
        for (int _i1 = 0; _i1 < _map0.size; ++_i1)
        {
          String _key2 = iprot.readString();
          TList _list3 = iprot.readListBegin();
          List<TMetaDesc> _val4 = new ArrayList<TMetaDesc>(_list3.size);
          for (int _i5 = 0; _i5 < _list3.size; ++_i5)
          {
            TMetaDesc _elem6 = new TMetaDesc();
            _elem6.read(iprot);
            _val4.add(_elem6);
          }
          iprot.readListEnd();
          // If a key repeats on the wire, the later list replaces the earlier one.
          alldesc.put(_key2, _val4);
        }
        iprot.readMapEnd();
      } else { 
        // skip() consumes a whole value of the given wire type, including nested containers, so
        // the next readFieldBegin starts at a field boundary.
        TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (alldesc != null) {
      oprot.writeFieldBegin(ALLDESC_FIELD_DESC);
      // The map and list headers carry the entry counts that the reader uses as loop bounds, so
      // they must equal the number of keys and elements written after them.
      oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, alldesc.size()));
      for (Map.Entry<String, List<TMetaDesc>> _iter7 : alldesc.entrySet())
      {
        oprot.writeString(_iter7.getKey());
        oprot.writeListBegin(new TList(TType.STRUCT, _iter7.getValue().size()));
        for (TMetaDesc _iter8 : _iter7.getValue())
        {
          _iter8.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the read() loop on the other side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
