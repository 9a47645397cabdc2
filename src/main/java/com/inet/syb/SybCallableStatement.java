package com.inet.syb;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * An object that can be used to execute an SQL stored procedure. These
 * objects use callable statements.
 */
public class SybCallableStatement extends SybPreparedStatement implements CallableStatement {

    /**
     * JDBC types as registered by the caller, in the same odd-slot layout as the parameter arrays;
     * getObject dispatches on these, not on outCodes.
     */
    int[] outTypes;
    /**
     * The output values of the last execution with their TDS types and scales, in the same slots,
     * kept apart from values, types and sizes, which the next execution sends.
     */
    Object[] outValues = new Object[values.length];
    int[] outCodes = new int[values.length];
    int[] outScales = new int[values.length];
    boolean lastNull = false;

    /**
     * Constructor for SybCallableStatement.
     */
    SybCallableStatement (TdsConnection conn, String sql) throws java.sql.SQLException {
        super(conn, sql);
        // Sized like types so any slot computed as index*2-1 that passed the range check is
        // also valid here.
        outTypes = new int[types.length];
    }

    /**
	 * JDBC 2.0 Creates a <code>CallableStatement</code> object that produces
	 * <code>ResultSet</code> objects with the given type and concurrency.
	 */
    SybCallableStatement (TdsConnection conn, String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        super(conn, sql, resultSetType, resultSetConcurrency);
        outTypes = new int[types.length];
    }


    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws java.sql.SQLException {
        // With no scale given, 4 is passed as the scale.
        setOutputParam(parameterIndex, 4, sqlType);
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws java.sql.SQLException {
        setOutputParam(parameterIndex, scale, sqlType);
    }

    /* (non-Javadoc)
     * @see java.sql.CallableStatement#registerOutParameter(int, int, java.lang.String)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException {
        // The type name is not used; this behaves like the two-argument form.
        setOutputParam(parameterIndex, 4, sqlType);
    }

    /**
	 * Registers an output parameter of a stored procedure call.
	 *
	 * @param index Parameter number (starting from 1)
	 * @param bittype the scale, or 4 if none is given
	 * @param outtype  a JDBC type from java.sql.Types
	 * @throws SQLException if the index is out of range
	 */
	private void setOutputParam(int index, int bittype, int outtype) throws java.sql.SQLException {
		// Parameter n uses slot 2n-1 of the parameter arrays, e.g. 1 -> 1, 3 -> 5. Index 0 gives
		// -1 and is rejected below.
		int pos = (index*2) - 1;
		if (pos >= values.length || pos < 0)
			throw new java.sql.SQLException("[SybDriver] Parameter index out of range:" + index, "S1093");
		//keeps the original type
		outTypes[pos] = outtype;
		// Only parameter 1 can get the substitute type. outTypes above still holds the caller's
		// type, so getObject is unaffected.
		if (pos == 1 && hasReturnStatus) //the first parameter gets a special type when the flag is set
			outtype = -12342;
		// A scale already set together with an input value is kept; the output scale applies only
		// to slots with no value.
		if (values[pos] == null)
			sizes[pos] = bittype;
		types[pos] = outtype;
		paramFlags[pos] = true; //sets the output parameter flag
	}

	/* (non-Javadoc)
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws java.sql.SQLException {
        // Reflects only the most recent getter call, including calls that getters make to each
        // other.
        return lastNull;
    }
    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getTimestamp(int)
     */
    public Timestamp getTimestamp(int parameterIndex) throws java.sql.SQLException {
        Object obj = getRawValue(parameterIndex);
		if(obj == null)
			return null;
		if(obj instanceof Timestamp)
			return (Timestamp) obj;
		// Values that are not already a Timestamp go through the converter and keep millisecond
		// precision only.
		obj = connection.toDateTimeValue(obj);
        return new Timestamp(((Date)obj).getTime());
    }

    /**
	 * Get the value of a JDBC Time parameter as a java.sql.Time object. Use
	 * the parameter number.
	 * @param parameterIndex The number of the parameter in the stored
	 * procedure.
	 * @return The returned value.
	 */
	public Time getTime(int parameterIndex) throws java.sql.SQLException {
		Object obj = getRawValue(parameterIndex);
		if(obj == null)
			return null;
		obj = connection.toDateTimeValue(obj);
        // Only hours, minutes and seconds are kept; the date part becomes 1970-01-01 and
        // milliseconds are dropped.
        return new Time(((Date)obj).getHours(), ((Date)obj).getMinutes(), ((Date)obj).getSeconds());
	}

    /**
	 * Get the value of a JDBC CHAR, VARCHAR, LONGVARCHAR parameter as a
	 * Java <code>String</code>. Use the parameter number.
	 *
	 * @param parameterIndex The number of the parameter in the stored procedure.
	 * @return The returned value.
	 */
	public String getString(int parameterIndex) throws java.sql.SQLException {
		Object obj = getRawValue(parameterIndex);
		if(obj == null)
			return null;
		if(obj instanceof String)
			return (String) obj;
		// Booleans come back as "1" or "0", not "true" or "false".
		if(obj instanceof Boolean)
			return (((Boolean) obj).booleanValue()? "1":"0");
		if(obj instanceof byte[])
			return SybStatement.bytesToString((byte[]) obj);
		return obj.toString();
	}
    /* (non-Javadoc)
     * @see java.sql.CallableStatement#getShort(int)
     */
    public short getShort(int parameterIndex) throws java.sql.SQLException {
        // Narrowing cast with no range check, e.g. 70000 becomes 4464.
        return (short) getLong(parameterIndex);
    }

 	private int checkOutputIndex(int index) throws java.sql.SQLException {
		int pos = (index*2) - 1; //converts I to index value in parameter arrays. (index>=1)
		// Unlike setOutputParam, this also rejects slots that were never registered as output
		// parameters.
		if(pos < 1 || pos >= values.length || !paramFlags[pos])
			throw new java.sql.SQLException("[SybDriver] Output parameter index out of range: "+index, "S1093");
		return pos;
	}
	private Object getRawValue(int index) throws java.sql.SQLException {
		//checks for data type problem in output
		index = checkOutputIndex(index);
		Object rc = outValues[index];
		// Converts the stored raw bytes on every call. lastNull follows the converted result, not
		// the raw bytes.
		rc = connection.convertValue((byte[])rc, outCodes[index], 0, outScales[index]);
		lastNull = rc == null;
		return rc;
	}

    public Object getObject(int index) throws java.sql.SQLException {
		switch (outTypes[checkOutputIndex(index)])
		{
			case java.sql.Types.BIGINT : {
				long lval = getLong(index);
				// getLong returns 0 for NULL, so lastNull must be checked to return null instead
				// of 0.
				return lastNull?null:new Long(lval);
			}
			case java.sql.Types.TIME : {
				return getTime(index);
			}
			case java.sql.Types.DATE : {
				return getDate(index);
			}
			case java.sql.Types.DECIMAL :
			case java.sql.Types.NUMERIC : {
				return getBigDecimal(index);
			}
			case java.sql.Types.REAL :
			case java.sql.Types.FLOAT : {
				float fval = getFloat(index);
				return lastNull?null:new Float(fval);
			}
		}
		// Any other registered type returns whatever the converter produces.
		return getRawValue(index);
	}

	/**
		* Get the value of a JDBC BIGINT parameter as a Java long
		* Use the parameter number.
		*
		* @param parameterIndex The number of the parameter in the stored procedure.
		* @return The value.
		*/
	public long getLong(int parameterIndex) throws java.sql.SQLException {
        byte[] data = getBytes(parameterIndex);
		// An empty byte array counts as NULL, the same as a missing value.
		if (lastNull = (data == null || data.length == 0))
			return 0L;
        switch (outCodes[(parameterIndex*2) - 1])
        {
            case 38:
            case 48:
            case 50:
            case 52:
            case 56:
            case 104:
        		// A single byte is read unsigned, e.g. 0xFF gives 255, not -1.
        		if (data.length == 1)
        			return  data[0] & 0xFF;
				return TdsConnection.readVarLong(data, 0, data.length);
            case 59:
            case 62:
            case 109:
            	// Floating codes are truncated toward zero by the cast, e.g. 2.9 gives 2.
            	return (long) getDouble(parameterIndex);
			// Any other type code goes through the converter. A non-numeric string throws
			// NumberFormatException, which getBoolean catches.
			default:
				Object rc = getRawValue(parameterIndex);
				if (rc instanceof Number)
					return ((Number) rc).longValue();
				return Long.parseLong(rc.toString());
        }
	}

	/**
	 * Get the value of a JDBC INTEGER parameter as a Java int
	 * Use the parameter number.
	 *
	 * @param parameterIndex The number of the parameter in the stored procedure.
	 * @return The value.
	 */
	public int getInt(int parameterIndex) throws java.sql.SQLException {
		return (int) getLong(parameterIndex);
	}

	/**
		* Get the value of a JDBC FLOAT parameter as a Java float.
		* Use the parameter number.
		*
		* @param parameterIndex The number of the parameter in the stored procedure.
		* @return The Value.
		*/
	public float getFloat(int parameterIndex) throws java.sql.SQLException {
		return (float) getDouble(parameterIndex);
	}
	/* (non-Javadoc)
     * @see java.sql.CallableStatement#getDouble(int)
     */
	public double getDouble(int parameterIndex) throws java.sql.SQLException {
		byte[] data = getBytes(parameterIndex);
		if (lastNull = (data == null || data.length == 0))
			return 0;

		switch (outCodes[(parameterIndex*2) - 1]) {
			case 38:
			case 48:
			case 50:
			case 52:
			case 56:
			case 104:
				// Integer codes are read as a whole number and widened to double.
				// A single byte is read unsigned, the same as in getLong.
				if (data.length == 1)
					return data[0] & 0xFF;
				return TdsConnection.readVarLong(data, 0, data.length);
            case 59:
            case 62:
            case 109:
			{
				int v4;
				long v8 = TdsConnection.readVarLong(data, 0, data.length);
				// The byte count picks the precision: 4 bytes hold float bits and 8 bytes hold
				// double bits.
				switch (data.length) {
					case 4 : v4 = (int) v8;
						return  Float.intBitsToFloat(v4);
					case 8 :
						return Double.longBitsToDouble(v8);
					default: throw new java.sql.SQLException("[SybDriver] Unknown float data type. length:" + data.length, "S1000");
               	}
            }
			default:
				Object rc = getRawValue(parameterIndex);
				if (rc instanceof Number)
					return ((Number) rc).doubleValue();
				return Double.valueOf(rc.toString()).doubleValue();
		}
	}

	/**
	 * Get the value of a JDBC DATE parameter as a java.sql.Date object. Use
	 * the parameter number.
	 *
	 * @param parameterIndex The number of the parameter in the stored procedure.
	 * @return The returned value.
	 */
	public java.sql.Date getDate(int parameterIndex) throws java.sql.SQLException {
		Object date = getRawValue(parameterIndex);
		if(date == null)
			return null;
		date = connection.toDateTimeValue(date);
		// Only year, month and day are kept; the time of day is dropped.
		return new java.sql.Date(((Date)date).getYear(), ((Date)date).getMonth(), ((Date)date).getDate());
	}

	/* (non-Javadoc)
     * @see java.sql.CallableStatement#getBytes(int)
     */
    public byte[] getBytes(int parameterIndex) throws java.sql.SQLException {
        int index = (parameterIndex*2) - 1; //converts I to index value in parameter arrays. (index>=1)
		if(index < 1 || index >= values.length || !paramFlags[index])
			throw new java.sql.SQLException("[SybDriver] Output parameter index out of range: "+parameterIndex, "S1093");
		// Returns the stored array itself with no conversion, so changing it changes what later
		// getters read.
		Object rc = outValues[index];
		lastNull = rc == null;
		return (byte[])rc;
	}

    /**
	 * Get the value of a JDBC TINYINT parameter as a Java byte.
	 * Use the parameter number.
	 *
	 * @param parameterIndex The number of the parameter in the stored procedure.
	 * @return The returned value.
	 */
	public byte getByte(int parameterIndex) throws java.sql.SQLException {
		return (byte) getLong(parameterIndex);
	}


	/**
	 * Gets the value of a JDBC BOOLEAN parameter as a <code>boolean</code>
	 * in the Java programming language.
	 *
	 * @param parameterIndex the first parameter is 1, the second is 2,
	 * and so on
	 * @exception SQLException if a database access error occurs
	 */

	public boolean getBoolean(int parameterIndex) throws java.sql.SQLException {
		try {
		    // Any nonzero number is true.
		    return getLong(parameterIndex) != 0;
		} catch (NumberFormatException e) {
			Object rc = getRawValue(parameterIndex);
			// Non-numeric strings are true only if their first letter is t or T, e.g. "true" or
			// "T". An empty string falls through to the rethrow.
			if (rc instanceof String && ((String) rc).length() > 0)
				return ((String) rc).toLowerCase().charAt(0) == 't';
			throw SybDriver.toSqlException(e);
		}
	}
	/**
	 * Get the value of a numeric parameter
	 *
	 * @param parameterIndex The first parameter is 1, the second is 2,...
	 * @exception SQLException Thrown on failure.
	 * @deprecated
	 */
        public BigDecimal getBigDecimal(int parameterIndex, int scale) throws java.sql.SQLException {
	    BigDecimal bigdec = getBigDecimal(parameterIndex);
	    if (bigdec == null)
		return null;
	    if (bigdec.scale() != scale)
		return bigdec.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
	    return bigdec;
        }
        public BigDecimal getBigDecimal(int parameterIndex) throws java.sql.SQLException {
            Number number = (Number) getRawValue(parameterIndex);

            if (number == null)
                return null;

            return number instanceof BigDecimal ?
                   (BigDecimal) number :
                   new BigDecimal(number.toString());
        }
        public Object getObject(int i, Map map) throws java.sql.SQLException  {
            throw new java.sql.SQLException("[SybDriver] Function not supported.", "IM001");
        }
        public Ref getRef(int i) throws java.sql.SQLException  {
            throw new java.sql.SQLException("[SybDriver] Function not supported", "IM001");
        }
        public Blob getBlob(int i) throws java.sql.SQLException {
                return getLob(i,false);
        }
        public Clob getClob(int i) throws java.sql.SQLException {
                return getLob(i,true);
        }
        private SybLob getLob(int i,boolean isclob) throws java.sql.SQLException {
        		byte[] data = getBytes(i);
                if (data == null) return null;
                // This is the type code from outCodes, which can differ from the JDBC type kept
                // in outTypes.
                int colType = outCodes[(i*2) - 1]; //get original type

                return new SybLob(data, connection, isclob, colType);
        }
        public Array getArray(int i) throws java.sql.SQLException  {
            throw new java.sql.SQLException("[SybDriver] Function not supported.", "IM001");
        }
        public java.sql.Date getDate(int parameterIndex, Calendar cal) throws java.sql.SQLException  {
            java.sql.Date date = getDate(parameterIndex);
            if(date == null)
		return null;
            // Changes only the newly built object; the stored parameter value is not touched.
            date.setTime(date.getTime() + TdsConnection.timezoneOffset(date, cal));
            return date;
        }

        public Time getTime(int parameterIndex, Calendar cal) throws java.sql.SQLException  {
            Time time = getTime(parameterIndex);
            if(time == null)
		return null;
            time.setTime(time.getTime() + TdsConnection.timezoneOffset(time, cal));
            return time;
        }

        public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws java.sql.SQLException  {
            Timestamp stamp = getTimestamp(parameterIndex);
            if(stamp == null)
		return null;
            stamp.setTime(stamp.getTime() + TdsConnection.timezoneOffset(stamp, cal));
            return stamp;
        }

	/**
	 * Sets an input parameter to the encoded form of the given string.
	 * @param nindex Parameter number (starting from 1)
	 * @param value the string value
	 * @throws java.sql.SQLException if the index is out of range
	 */
	public void setInputString(int nindex,String value) throws java.sql.SQLException {
		int pos = (nindex*2) - 1; //converts I to index value in parameter arrays. (index>=1)
		// Only checks the range; the slot does not need to be registered as an output parameter.
		if (pos >= values.length || pos < 0)
			throw new java.sql.SQLException("[SybDriver] Parameter index out of range: "+nindex, "S1093");
		nameBytes[pos] = connection.encodeString(value);
	}

    // <----------------- JDBC 3/4 methods: parameters by name, new getters ----------------->

    /**
     * The index of a named parameter: the slot named so (setInputString or an earlier call), or
     * the slot after the text "@name =" (exec p @name = ?), else the first slot without a name,
     * which then is sent under this name.
     */
    private int findParam(String name) throws java.sql.SQLException {
        String at = name.startsWith("@") ? name : "@" + name;
        java.util.regex.Pattern before = java.util.regex.Pattern.compile("(?is).*" + java.util.regex.Pattern.quote(at) + "\\s*=\\s*");
        for (int k = 1; k < values.length; k += 2) {
            Object text = values[k - 1] instanceof byte[] ? connection.convertValue((byte[]) values[k - 1], 39, 0, 0) : values[k - 1];
            if (at.equalsIgnoreCase(paramNames[k]) || (text instanceof String && before.matcher((String) text).matches())) {
                return (k + 1) / 2;
            }
        }
        for (int k = hasReturnStatus ? 3 : 1; k < values.length; k += 2) {
            if (paramNames[k] == null) {
                paramNames[k] = at;
                nameBytes[k] = connection.encodeString(at);
                return (k + 1) / 2;
            }
        }
        throw new java.sql.SQLException("[SybDriver] Parameter " + name + " not found.", "S1093");
    }

    public String getNString(int parameterIndex) throws java.sql.SQLException {
        return getString(parameterIndex);
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws java.sql.SQLException {
        String s = getString(parameterIndex);
        return s == null ? null : new java.io.StringReader(s);
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws java.sql.SQLException {
        return getCharacterStream(parameterIndex);
    }

    public java.net.URL getURL(int parameterIndex) throws java.sql.SQLException {
        throw TdsConnection.notSupported();
    }

    public java.sql.RowId getRowId(int parameterIndex) throws java.sql.SQLException {
        throw TdsConnection.notSupported();
    }

    public java.sql.NClob getNClob(int parameterIndex) throws java.sql.SQLException {
        throw TdsConnection.notSupported();
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws java.sql.SQLException {
        throw TdsConnection.notSupported();
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws java.sql.SQLException {
        Object value = type == String.class ? getString(parameterIndex) : type == java.sql.Timestamp.class ? getTimestamp(parameterIndex)
                : type == java.sql.Date.class ? getDate(parameterIndex) : type == Time.class ? getTime(parameterIndex)
                : type == BigDecimal.class ? getBigDecimal(parameterIndex) : getObject(parameterIndex);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (value instanceof Number && (type == Integer.class || type == Long.class || type == Double.class)) {
            Number n = (Number) value;
            return type.cast(type == Integer.class ? (Object) n.intValue() : type == Long.class ? (Object) n.longValue() : (Object) n.doubleValue());
        }
        throw new java.sql.SQLException("[SybDriver] Can not convert to " + type.getName(), "S1000");
    }

    public void registerOutParameter(String parameterName, int x) throws java.sql.SQLException {
        registerOutParameter(findParam(parameterName), x);
    }

    public void registerOutParameter(String parameterName, int x1, int x2) throws java.sql.SQLException {
        registerOutParameter(findParam(parameterName), x1, x2);
    }

    public void registerOutParameter(String parameterName, int x1, String x2) throws java.sql.SQLException {
        registerOutParameter(findParam(parameterName), x1, x2);
    }

    public void setURL(String parameterName, java.net.URL x) throws java.sql.SQLException {
        setURL(findParam(parameterName), x);
    }

    public void setNull(String parameterName, int x) throws java.sql.SQLException {
        setNull(findParam(parameterName), x);
    }

    public void setBoolean(String parameterName, boolean x) throws java.sql.SQLException {
        setBoolean(findParam(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws java.sql.SQLException {
        setByte(findParam(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws java.sql.SQLException {
        setShort(findParam(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws java.sql.SQLException {
        setInt(findParam(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws java.sql.SQLException {
        setLong(findParam(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws java.sql.SQLException {
        setFloat(findParam(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws java.sql.SQLException {
        setDouble(findParam(parameterName), x);
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws java.sql.SQLException {
        setBigDecimal(findParam(parameterName), x);
    }

    public void setString(String parameterName, String x) throws java.sql.SQLException {
        setString(findParam(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws java.sql.SQLException {
        setBytes(findParam(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x) throws java.sql.SQLException {
        setDate(findParam(parameterName), x);
    }

    public void setTime(String parameterName, java.sql.Time x) throws java.sql.SQLException {
        setTime(findParam(parameterName), x);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws java.sql.SQLException {
        setTimestamp(findParam(parameterName), x);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x1, int x2) throws java.sql.SQLException {
        setAsciiStream(findParam(parameterName), x1, x2);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x1, int x2) throws java.sql.SQLException {
        setBinaryStream(findParam(parameterName), x1, x2);
    }

    public void setObject(String parameterName, Object x1, int x2, int x3) throws java.sql.SQLException {
        setObject(findParam(parameterName), x1, x2, x3);
    }

    public void setObject(String parameterName, Object x1, int x2) throws java.sql.SQLException {
        setObject(findParam(parameterName), x1, x2);
    }

    public void setObject(String parameterName, Object x) throws java.sql.SQLException {
        setObject(findParam(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader x1, int x2) throws java.sql.SQLException {
        setCharacterStream(findParam(parameterName), x1, x2);
    }

    public void setDate(String parameterName, java.sql.Date x1, java.util.Calendar x2) throws java.sql.SQLException {
        setDate(findParam(parameterName), x1, x2);
    }

    public void setTime(String parameterName, java.sql.Time x1, java.util.Calendar x2) throws java.sql.SQLException {
        setTime(findParam(parameterName), x1, x2);
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x1, java.util.Calendar x2) throws java.sql.SQLException {
        setTimestamp(findParam(parameterName), x1, x2);
    }

    public void setNull(String parameterName, int x1, String x2) throws java.sql.SQLException {
        setNull(findParam(parameterName), x1, x2);
    }

    public String getString(String parameterName) throws java.sql.SQLException {
        return getString(findParam(parameterName));
    }

    public boolean getBoolean(String parameterName) throws java.sql.SQLException {
        return getBoolean(findParam(parameterName));
    }

    public byte getByte(String parameterName) throws java.sql.SQLException {
        return getByte(findParam(parameterName));
    }

    public short getShort(String parameterName) throws java.sql.SQLException {
        return getShort(findParam(parameterName));
    }

    public int getInt(String parameterName) throws java.sql.SQLException {
        return getInt(findParam(parameterName));
    }

    public long getLong(String parameterName) throws java.sql.SQLException {
        return getLong(findParam(parameterName));
    }

    public float getFloat(String parameterName) throws java.sql.SQLException {
        return getFloat(findParam(parameterName));
    }

    public double getDouble(String parameterName) throws java.sql.SQLException {
        return getDouble(findParam(parameterName));
    }

    public byte[] getBytes(String parameterName) throws java.sql.SQLException {
        return getBytes(findParam(parameterName));
    }

    public java.sql.Date getDate(String parameterName) throws java.sql.SQLException {
        return getDate(findParam(parameterName));
    }

    public java.sql.Time getTime(String parameterName) throws java.sql.SQLException {
        return getTime(findParam(parameterName));
    }

    public java.sql.Timestamp getTimestamp(String parameterName) throws java.sql.SQLException {
        return getTimestamp(findParam(parameterName));
    }

    public Object getObject(String parameterName) throws java.sql.SQLException {
        return getObject(findParam(parameterName));
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws java.sql.SQLException {
        return getBigDecimal(findParam(parameterName));
    }

    public Object getObject(String parameterName, java.util.Map<String, Class<?>> x) throws java.sql.SQLException {
        return getObject(findParam(parameterName), x);
    }

    public java.sql.Ref getRef(String parameterName) throws java.sql.SQLException {
        return getRef(findParam(parameterName));
    }

    public java.sql.Blob getBlob(String parameterName) throws java.sql.SQLException {
        return getBlob(findParam(parameterName));
    }

    public java.sql.Clob getClob(String parameterName) throws java.sql.SQLException {
        return getClob(findParam(parameterName));
    }

    public java.sql.Array getArray(String parameterName) throws java.sql.SQLException {
        return getArray(findParam(parameterName));
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar x) throws java.sql.SQLException {
        return getDate(findParam(parameterName), x);
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar x) throws java.sql.SQLException {
        return getTime(findParam(parameterName), x);
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar x) throws java.sql.SQLException {
        return getTimestamp(findParam(parameterName), x);
    }

    public java.net.URL getURL(String parameterName) throws java.sql.SQLException {
        return getURL(findParam(parameterName));
    }

    public java.sql.RowId getRowId(String parameterName) throws java.sql.SQLException {
        return getRowId(findParam(parameterName));
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws java.sql.SQLException {
        setRowId(findParam(parameterName), x);
    }

    public void setNString(String parameterName, String x) throws java.sql.SQLException {
        setNString(findParam(parameterName), x);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader x1, long x2) throws java.sql.SQLException {
        setNCharacterStream(findParam(parameterName), x1, x2);
    }

    public void setNClob(String parameterName, java.sql.NClob x) throws java.sql.SQLException {
        setNClob(findParam(parameterName), x);
    }

    public void setClob(String parameterName, java.io.Reader x1, long x2) throws java.sql.SQLException {
        setClob(findParam(parameterName), x1, x2);
    }

    public void setBlob(String parameterName, java.io.InputStream x1, long x2) throws java.sql.SQLException {
        setBlob(findParam(parameterName), x1, x2);
    }

    public void setNClob(String parameterName, java.io.Reader x1, long x2) throws java.sql.SQLException {
        setNClob(findParam(parameterName), x1, x2);
    }

    public java.sql.NClob getNClob(String parameterName) throws java.sql.SQLException {
        return getNClob(findParam(parameterName));
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML x) throws java.sql.SQLException {
        setSQLXML(findParam(parameterName), x);
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws java.sql.SQLException {
        return getSQLXML(findParam(parameterName));
    }

    public String getNString(String parameterName) throws java.sql.SQLException {
        return getNString(findParam(parameterName));
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws java.sql.SQLException {
        return getNCharacterStream(findParam(parameterName));
    }

    public java.io.Reader getCharacterStream(String parameterName) throws java.sql.SQLException {
        return getCharacterStream(findParam(parameterName));
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws java.sql.SQLException {
        setBlob(findParam(parameterName), x);
    }

    public void setClob(String parameterName, java.sql.Clob x) throws java.sql.SQLException {
        setClob(findParam(parameterName), x);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x1, long x2) throws java.sql.SQLException {
        setAsciiStream(findParam(parameterName), x1, x2);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x1, long x2) throws java.sql.SQLException {
        setBinaryStream(findParam(parameterName), x1, x2);
    }

    public void setCharacterStream(String parameterName, java.io.Reader x1, long x2) throws java.sql.SQLException {
        setCharacterStream(findParam(parameterName), x1, x2);
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        setAsciiStream(findParam(parameterName), x);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        setBinaryStream(findParam(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader x) throws java.sql.SQLException {
        setCharacterStream(findParam(parameterName), x);
    }

    public void setNCharacterStream(String parameterName, java.io.Reader x) throws java.sql.SQLException {
        setNCharacterStream(findParam(parameterName), x);
    }

    public void setClob(String parameterName, java.io.Reader x) throws java.sql.SQLException {
        setClob(findParam(parameterName), x);
    }

    public void setBlob(String parameterName, java.io.InputStream x) throws java.sql.SQLException {
        setBlob(findParam(parameterName), x);
    }

    public void setNClob(String parameterName, java.io.Reader x) throws java.sql.SQLException {
        setNClob(findParam(parameterName), x);
    }

    public <T> T getObject(String parameterName, Class<T> x) throws java.sql.SQLException {
        return getObject(findParam(parameterName), x);
    }

}
