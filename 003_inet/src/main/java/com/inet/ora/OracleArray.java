/*
 * Wraps the raw bytes of a database collection value and turns them into a Java Object[] on
 * request. getBaseType asks the server, through dbms_pickler.get_type_shape, for the element type
 * and caches it in baseDescriptor. getArray then parses the collection header with readLength,
 * points the connection's read buffer at these bytes and decodes each element through a one-row
 * OraResultSet. Because getArray calls getBaseType first, callers need not call it themselves, and
 * every getArray overload decodes the whole collection.
 */
package com.inet.ora;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Vector;

/**
 * An ARRAY implementation. This stores internally an byte[] of the
 * underlying database ARRAY object.
 *  
 */
class OracleArray implements Array {
    /**
     * Raw collection bytes as received; they are only read, never modified.
     */
    private byte[] data;
    /**
     * Read cursor into data, advanced by readLength and reset to 2 at the start of each getArray
     * call.
     */
    private int position;
    private OraConnection connection;
    private ColumnInfo typeDescriptor;
    private int typeIndex;
    /**
     * Zero means the element type has not been resolved yet; getBaseType fills it once.
     */
    private int baseType;
    private ColumnInfo baseDescriptor;

    OracleArray(byte[] objectData,OraConnection conn,ColumnInfo typeInfo,int typeNumber) throws SQLException
    {
        data=objectData;
        connection=conn;
        typeDescriptor=typeInfo;
        typeIndex=typeNumber;
        // The element descriptor starts unset here and gets its type, precision and scale only
        // inside getBaseType.
        baseDescriptor=new ColumnInfo(connection.typeInfo,2);
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getBaseType()
     */
    public int getBaseType() throws SQLException {
        if(baseType==0) {
            // Parameter 3 is filled from getBaseTypeName, which returns the owner name, so the
            // call looks the type up by name and owner.
            CallableStatement st=connection.prepareCall("begin :1 := dbms_pickler.get_type_shape(:2,:3,:4,:5,:6,:7); end;");
            byte[] buf;
            try {
            st.registerOutParameter(1,Types.INTEGER);
            String name=connection.decodeString(typeDescriptor.typeName(typeIndex),-1);
            st.setString(2,name);
            st.setString(3,getBaseTypeName());            
            st.registerOutParameter(4,Types.LONGVARBINARY);
            st.registerOutParameter(5,Types.INTEGER);
            st.registerOutParameter(6,Types.LONGVARBINARY);
            st.registerOutParameter(7,Types.LONGVARBINARY);
            st.execute();
            int ret=st.getInt(1);
            // A non-zero result from the call means the type lookup failed, and it is reported
            // with the owner-qualified name.
            if(ret!=0) throw OraDriver.newError(connection,"Type "+getBaseTypeName()+'.'+name+" not found. ("+ret+')',null);
            buf=st.getBytes(6);
            } finally {
                st.close();
            }
            int type=0;
            byte precision=0,scale=0;
            // Byte 29 of the sixth output parameter selects the element type. Only the listed
            // codes are accepted, and any other code raises an error instead of leaving the type
            // at 0.
            switch(buf[29]) {
            case 2:
                type=Types.VARCHAR;
                break;
            case 6:
                type=Types.NUMERIC;
                // Only the numeric case takes precision and scale from bytes 30 and 31; every
                // other case keeps both at 0.
                precision=buf[30];
                scale=buf[31];
                break;
            case 1:
                type=96;
                break;
            case 5:
                type=Types.FLOAT;
                break;
            case 21:
                type=180;
                break;
            case 19:
                type=23;
                break;
            case 7:
                type=1;
                break;
            default:
                throw OraDriver.newError(connection,"Unknown datatype :"+buf[29],null);
            }
            baseDescriptor.setType(1,type);
            baseDescriptor.setPrecision(1,precision);
            baseDescriptor.setScale(1,scale);
            // The result is cached, so later calls skip the server round trip unless createArray
            // returned 0.
            baseType=OraMetaData.createArray(connection,baseDescriptor,1);
        }
        return baseType;
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getBaseTypeName()
     */
    public String getBaseTypeName() throws SQLException {
        // The owner name is decoded from the type descriptor; a null result becomes an empty
        // string so the caller always gets a String.
        String owner=connection.decodeString(typeDescriptor.ownerName(typeIndex),-1);
        if(owner==null) {
            owner="";
        }
        return owner;
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getArray()
     */
    public Object getArray() throws SQLException {
        // ignore Base Datatype, only initializes the base descriptor
        getBaseType();
        position=2;
        // The first length field is read only to move the cursor past it.
        readLength();
        // Three more header bytes are skipped before the element count.
        position+=3;
        int itemCount=readLength();        
        Object[] retObjects=new Object[itemCount];
        // dataHolder is the single row shared with rs: each element is written into slot 1 and
        // then converted by rs.getObject(2) according to baseDescriptor.
        Object[] dataHolder=new Object[2];
        OraResultSet rs=new OraResultSet();
        rs.converter=connection;
        rs.columnInfo=baseDescriptor;
        rs.fetched=true;
        rs.currentRows=new Vector<Object[]>();
        rs.currentRows.addElement(dataHolder);
        rs.next();

        // readValue reads from the connection's own buffer fields, so they are swapped to this
        // array's bytes while holding the connection lock. The finally block restores them,
        // keeping a protocol read already in progress on the connection intact.
        synchronized(connection){
            byte[] oldBuffer=connection.buffer;
            int oldPos=connection.bufferPos;
            int oldLength=connection.bufferLength;
             try{
                    connection.bufferPos=position;
                    connection.bufferLength=data.length;
                    connection.buffer=data;
                 for(int i=0;i<itemCount;++i) {
                    dataHolder[1]=connection.readValue(-1);
                    retObjects[i]=rs.getObject(2);
                 }
             }
             finally{
                connection.buffer=oldBuffer;
                connection.bufferPos=oldPos;
                connection.bufferLength=oldLength;
            }
        }
        
        return retObjects;
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getArray(long, int)
     */
    public Object getArray(long index, int count) throws SQLException {
        // index is one-based. With 5 elements, index 3 and count 10, count shrinks to 3 and
        // elements 3, 4 and 5 are returned. An index above 6 returns null. Every call decodes
        // all elements first.
        Object[] allObjects=(Object[])getArray();
        index--;
        // After the decrement, an index equal to the length passes this check and yields an empty
        // array.
        if(index>allObjects.length) {
            return null;
        }
        if(index+count>allObjects.length) {
            count=allObjects.length-(int)index;
        }
        Object[] data=new Object[count];
        System.arraycopy(allObjects,(int)index,data,0,count);
        return data;
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getResultSet()
     */
    public ResultSet getResultSet() throws SQLException {
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Array#getResultSet(long, int)
     */
    public ResultSet getResultSet(long index, int count) throws SQLException {
        return null;
    }

    public Object getArray(long index, int count, Map<String,Class<?>> map) throws SQLException
    {
        return getArray(index, count);
    }
    
    public Object getArray(Map<String,Class<?>> map) throws SQLException
    {
        return getArray();
    }

    public ResultSet getResultSet(long index, int count, Map<String,Class<?>> map) throws SQLException
    {
        return getResultSet(index, count);
    }

    public ResultSet getResultSet(Map<String,Class<?>> map) throws SQLException
    {
        return getResultSet();
    }
    
    /** Reads a length byte; 254 marks a following 4-byte big-endian length. */
    private int readLength() {
        // For example, the bytes 254,0,0,1,0 give a length of 256 and advance position by five,
        // while a single byte 7 gives 7 and advances it by one.
        int len=data[position++]&255;
        if(len!=254) {
            return len;
        }
        return ((data[position++]&255)<<24)|((data[position++]&255)<<16)|
                ((data[position++]&255)<<8)|(data[position++]&255);
    }
}
