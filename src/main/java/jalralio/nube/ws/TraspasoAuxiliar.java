/*
 * A serializable bean that carries one Traspaso together with four arrays of related element
 * types, and that Apache Axis converts to and from XML. The static type descriptor maps each field
 * to an XML element. getSerializer and getDeserializer pass that descriptor to Axis's
 * BeanSerializer and BeanDeserializer, which read and write the fields through the getters and
 * setters. equals and hashCode compare the arrays element by element. Each keeps a per-instance
 * flag, under synchronization, so that a call re-entering the same instance stops instead of
 * recursing forever.
 */
package jalralio.nube.ws;

public class TraspasoAuxiliar  implements java.io.Serializable {
    /**
     * None of the array fields has a default value, so each stays null until it is set. Until
     * then, the indexed accessor for that array throws NullPointerException.
     */
    private jalralio.nube.ws.DetallePaqT[] listaDetallePaqT;

    private jalralio.nube.ws.DetallePaqTLote[] listaDetallePaqTLote;

    private jalralio.nube.ws.DetalleT[] listaDetalleT;

    private jalralio.nube.ws.DetalleTLote[] listaDetalleTLote;

    private jalralio.nube.ws.Traspaso traspaso;

    /**
     * Axis's bean deserializer needs this public no-argument constructor. It leaves all five
     * fields null and fills them through the setters.
     */
    public TraspasoAuxiliar() {
    }

    /**
     * The constructor stores the given array references without copying them, so later writes
     * through the caller's arrays show up in this object.
     */
    public TraspasoAuxiliar(
           jalralio.nube.ws.DetallePaqT[] listaDetallePaqT,
           jalralio.nube.ws.DetallePaqTLote[] listaDetallePaqTLote,
           jalralio.nube.ws.DetalleT[] listaDetalleT,
           jalralio.nube.ws.DetalleTLote[] listaDetalleTLote,
           jalralio.nube.ws.Traspaso traspaso) {
           this.listaDetallePaqT = listaDetallePaqT;
           this.listaDetallePaqTLote = listaDetallePaqTLote;
           this.listaDetalleT = listaDetalleT;
           this.listaDetalleTLote = listaDetalleTLote;
           this.traspaso = traspaso;
    }


    /**
     * Gets the listaDetallePaqT value for this TraspasoAuxiliar.
     * 
     * @return listaDetallePaqT
     */
    public jalralio.nube.ws.DetallePaqT[] getListaDetallePaqT() {
        // Returns the internal array itself rather than a copy, so writing into the returned array
        // changes this object's state.
        return listaDetallePaqT;
    }


    /**
     * Sets the listaDetallePaqT value for this TraspasoAuxiliar.
     * 
     * @param listaDetallePaqT
     */
    public void setListaDetallePaqT(jalralio.nube.ws.DetallePaqT[] listaDetallePaqT) {
        this.listaDetallePaqT = listaDetallePaqT;
    }

    /**
     * Throws NullPointerException if the array is null and ArrayIndexOutOfBoundsException if i is
     * outside 0 to length minus 1.
     */
    public jalralio.nube.ws.DetallePaqT getListaDetallePaqT(int i) {
        return this.listaDetallePaqT[i];
    }

    /**
     * Replaces an element in place and cannot grow the array. To add an element, build a larger
     * array and pass it to the array setter.
     */
    public void setListaDetallePaqT(int i, jalralio.nube.ws.DetallePaqT _value) {
        this.listaDetallePaqT[i] = _value;
    }


    /**
     * Gets the listaDetallePaqTLote value for this TraspasoAuxiliar.
     * 
     * @return listaDetallePaqTLote
     */
    public jalralio.nube.ws.DetallePaqTLote[] getListaDetallePaqTLote() {
        return listaDetallePaqTLote;
    }


    /**
     * Sets the listaDetallePaqTLote value for this TraspasoAuxiliar.
     * 
     * @param listaDetallePaqTLote
     */
    public void setListaDetallePaqTLote(jalralio.nube.ws.DetallePaqTLote[] listaDetallePaqTLote) {
        this.listaDetallePaqTLote = listaDetallePaqTLote;
    }

    public jalralio.nube.ws.DetallePaqTLote getListaDetallePaqTLote(int i) {
        return this.listaDetallePaqTLote[i];
    }

    public void setListaDetallePaqTLote(int i, jalralio.nube.ws.DetallePaqTLote _value) {
        this.listaDetallePaqTLote[i] = _value;
    }


    /**
     * Gets the listaDetalleT value for this TraspasoAuxiliar.
     * 
     * @return listaDetalleT
     */
    public jalralio.nube.ws.DetalleT[] getListaDetalleT() {
        return listaDetalleT;
    }


    /**
     * Sets the listaDetalleT value for this TraspasoAuxiliar.
     * 
     * @param listaDetalleT
     */
    public void setListaDetalleT(jalralio.nube.ws.DetalleT[] listaDetalleT) {
        this.listaDetalleT = listaDetalleT;
    }

    public jalralio.nube.ws.DetalleT getListaDetalleT(int i) {
        return this.listaDetalleT[i];
    }

    public void setListaDetalleT(int i, jalralio.nube.ws.DetalleT _value) {
        this.listaDetalleT[i] = _value;
    }


    /**
     * Gets the listaDetalleTLote value for this TraspasoAuxiliar.
     * 
     * @return listaDetalleTLote
     */
    public jalralio.nube.ws.DetalleTLote[] getListaDetalleTLote() {
        return listaDetalleTLote;
    }


    /**
     * Sets the listaDetalleTLote value for this TraspasoAuxiliar.
     * 
     * @param listaDetalleTLote
     */
    public void setListaDetalleTLote(jalralio.nube.ws.DetalleTLote[] listaDetalleTLote) {
        this.listaDetalleTLote = listaDetalleTLote;
    }

    public jalralio.nube.ws.DetalleTLote getListaDetalleTLote(int i) {
        return this.listaDetalleTLote[i];
    }

    public void setListaDetalleTLote(int i, jalralio.nube.ws.DetalleTLote _value) {
        this.listaDetalleTLote[i] = _value;
    }


    /**
     * Gets the traspaso value for this TraspasoAuxiliar.
     * 
     * @return traspaso
     */
    public jalralio.nube.ws.Traspaso getTraspaso() {
        return traspaso;
    }


    /**
     * Sets the traspaso value for this TraspasoAuxiliar.
     * 
     * @param traspaso
     */
    public void setTraspaso(jalralio.nube.ws.Traspaso traspaso) {
        this.traspaso = traspaso;
    }

    /**
     * Holds the object this instance is currently being compared against. It is non-null only
     * while an equals call on this instance is running.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument fails the instanceof test, so null returns false here.
        if (!(obj instanceof TraspasoAuxiliar)) return false;
        TraspasoAuxiliar other = (TraspasoAuxiliar) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // If equals re-enters this instance while a comparison is running, as can happen when
        // nested objects compare back to it, the call returns true only for the same argument
        // already in progress. This breaks what would otherwise be endless recursion on cyclic
        // graphs.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null, or when both are non-null and equal, with
        // Arrays.equals comparing elements pairwise by their equals. For example, two empty arrays
        // match, but a null array does not match an empty one.
        _equals = true && 
            ((this.listaDetallePaqT==null && other.getListaDetallePaqT()==null) || 
             (this.listaDetallePaqT!=null &&
              java.util.Arrays.equals(this.listaDetallePaqT, other.getListaDetallePaqT()))) &&
            ((this.listaDetallePaqTLote==null && other.getListaDetallePaqTLote()==null) || 
             (this.listaDetallePaqTLote!=null &&
              java.util.Arrays.equals(this.listaDetallePaqTLote, other.getListaDetallePaqTLote()))) &&
            ((this.listaDetalleT==null && other.getListaDetalleT()==null) || 
             (this.listaDetalleT!=null &&
              java.util.Arrays.equals(this.listaDetalleT, other.getListaDetalleT()))) &&
            ((this.listaDetalleTLote==null && other.getListaDetalleTLote()==null) || 
             (this.listaDetalleTLote!=null &&
              java.util.Arrays.equals(this.listaDetalleTLote, other.getListaDetalleTLote()))) &&
            ((this.traspaso==null && other.getTraspaso()==null) || 
             (this.traspaso!=null &&
              this.traspaso.equals(other.getTraspaso())));
        // Clearing the marker lets the next call run a full comparison instead of the
        // short-circuit above.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Marks that a hashCode call is running on this instance. A re-entrant call returns 0 so that
     * cycles terminate.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash starts at 1 and adds the hash of every non-null, non-array element of all four
        // arrays, plus the Traspaso's hash. For example, if listaDetalleT holds elements hashing
        // to 3 and 5 and everything else is null, the result is 1+3+5=9. Because the hashes are
        // summed, swapping the two elements gives the same value. Equal objects still get equal
        // hashes, since Arrays.equals requires the same elements.
        int _hashCode = 1;
        if (getListaDetallePaqT() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListaDetallePaqT());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListaDetallePaqT(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getListaDetallePaqTLote() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListaDetallePaqTLote());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListaDetallePaqTLote(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getListaDetalleT() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListaDetalleT());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListaDetalleT(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getListaDetalleTLote() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListaDetalleTLote());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListaDetalleTLote(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getTraspaso() != null) {
            _hashCode += getTraspaso().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TraspasoAuxiliar.class, true);

    static {
        // The bean as a whole maps to the XML type traspasoAuxiliar in the service namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "traspasoAuxiliar"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listaDetallePaqT");
        // Element names use the empty namespace, while their XML types live in the service
        // namespace.
        elemField.setXmlName(new javax.xml.namespace.QName("", "listaDetallePaqT"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "detallePaqT"));
        // minOccurs 0, nillable and unbounded maxOccurs let each array appear as zero or more
        // repeated elements, which may be nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listaDetallePaqTLote");
        elemField.setXmlName(new javax.xml.namespace.QName("", "listaDetallePaqTLote"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "detallePaqTLote"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listaDetalleT");
        elemField.setXmlName(new javax.xml.namespace.QName("", "listaDetalleT"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "detalleT"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listaDetalleTLote");
        elemField.setXmlName(new javax.xml.namespace.QName("", "listaDetalleTLote"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "detalleTLote"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("traspaso");
        elemField.setXmlName(new javax.xml.namespace.QName("", "traspaso"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://ws.nube.jalralio/", "traspaso"));
        elemField.setMinOccurs(0);
        // traspaso may be omitted but is not declared nillable. It sets no unbounded maxOccurs,
        // unlike the arrays, so it maps to a single element.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // This single static descriptor is shared by every serializer and deserializer created
        // below, so a change to it affects both directions.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored, and a new BeanSerializer is created on every call using the shared
        // descriptor.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The BeanDeserializer builds instances with the no-argument constructor and fills them
        // through the setters, as the descriptor directs.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
