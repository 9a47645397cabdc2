/*
 * Gives JDBC Clob access to a server LOB by running DBMS_LOB procedures through callable
 * statements on the owning connection, with the inherited locator bound as the first argument.
 * Reads and writes go in pieces of a bounded size, looping until the requested range is covered.
 * getSubString goes through connection.readLob instead, and length and free defer to LobHandle.
 * When the Clob knows its table, column and rowid, setString first locks that row with a select
 * for update.
 */
package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
The Clob implementation of the driver.
This implementation works over the DBMS_LOB package.
*/
public class Ora2Clob extends LobHandle implements Clob{

  @Override
public InputStream getAsciiStream() throws SQLException{
    // The whole value is read into memory, so the stream is backed by one byte array of length()
    // bytes.
    int length = (int)length();
    byte[] result = new byte[length];
    // The amount asked for is smaller when the connection uses a multi-byte charset; it is set
    // once and also comes back as an out parameter.
    int readint = connection.multiByteCharset ? 10837 : 32512;

    // Read in blocks of up to 32k
    CallableStatement cstmt = connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}" );
    try{
    cstmt.setClob( 1, this );
    cstmt.setInt( 2, readint );
    cstmt.registerOutParameter( 2, Types.DECIMAL );
    cstmt.registerOutParameter( 4, Types.VARCHAR );
    byte[] temp;

    // The loop ends only when pos reaches exactly length, advancing by the bytes each call
    // returned; DBMS_LOB positions start at 1, hence pos + 1.
    for( int pos = 0; pos != length; ){
      cstmt.setClob( 1, this );
      cstmt.setInt( 3, pos + 1 );
      cstmt.execute();
      temp = cstmt.getBytes( 4 );
      if( connection.multiByteCharset ){
        // unicode -> use only the lower 8 bit of sign. int
        String tmp = connection.decodeString( temp, -1 );
        // The deprecated String.getBytes keeps only the low 8 bits of each char, one byte per
        // character.
        temp = new byte[ tmp.length() ];
        tmp.getBytes( 0, temp.length, temp, 0 );
      }
      System.arraycopy(temp,0,result,pos,temp.length);
      pos += temp.length;
    }
    }finally{
      cstmt.close();
    }
    return new ByteArrayInputStream(result);
  }

  @Override
public Reader getCharacterStream( long pos, long length )
                            throws SQLException{
    // pos is passed unchanged as the 1-based DBMS_LOB offset, so the first character is at pos 1.
    int len = (int)length;
    int offset = 0;
    int absOffset = (int)pos;
    CallableStatement cstmt = connection.prepareCall( "{call DBMS_LOB.READ( ?, ?, ?, ? )}" );
    cstmt.setClob( 1, this );
    cstmt.setInt( 2, 30000 );
    cstmt.registerOutParameter( 2, Types.DECIMAL );
    cstmt.registerOutParameter( 4, Types.VARCHAR );
    char[] result = new char[len];
    char[] temp;

    // Each call reports in out parameter 2 how many characters it read, and offset grows by that
    // count. For example, length 70000 is read as 30000, 30000 and 10000.
    while(offset!=len){
      // The amount asked for is at most what is still missing.
      cstmt.setInt( 2, Math.min( 30000, len - offset ) );
      cstmt.setInt( 3, absOffset + offset );
      cstmt.execute();
      int count = cstmt.getInt( 2 );
      temp = cstmt.getString( 4 ).toCharArray();
      System.arraycopy(temp,0,result,offset,count);
      offset+=count;
    }
    cstmt.close();
    return new CharArrayReader(result);
  }

  @Override
public String getSubString(long pos, int length)
                throws SQLException{
    // Checks run in order: pos below 1 always throws, a length of 0 then returns an empty string
    // without a server call, and a negative length throws.
    if(pos<1){
      throw OraDriver.factory.createSQLException(connection, "[OraDriver] position smaller 1 is not allowed. The first character is at position 1.");
    }else if(length<1){
      if( length == 0 )
        return "";
      throw OraDriver.factory.createSQLException(connection, "[OraDriver] length smaller 0 is not allowed.");
    }
    try{
      StringPuffer out = new StringPuffer(length);
      connection.readLob( locator, 2, false, pos, length, null, out );
      return out.toString();
    }catch( Exception ex ){
      throw OraDriver.factory.createSQLException(connection, ex);
    }
  }

  @Override
public long position(String in_pattern, long in_start)
              throws SQLException{
	// DBMS_LOB.INSTR returns 0 when the pattern is not found; that is mapped to -1 below, and
	// argument 5 asks for the first occurrence.
	CallableStatement stmt = connection.prepareCall("{? = call DBMS_LOB.INSTR( ?, ?, ?, ? )}");
	stmt.registerOutParameter(1, Types.DECIMAL);
	stmt.setClob(2, this);
	stmt.setString(3,in_pattern);
	stmt.setLong(4,in_start);
	stmt.setInt(5,1);
	stmt.execute();

                long ret = stmt.getLong(1);
	stmt.close();
                if(ret==0){
		return -1;
                }
	return ret;
  }

  @Override
public long position(Clob in_pattern, long in_start)
                    throws SQLException{
    // The whole pattern Clob is read into a String and searched with the String overload.
    return position(in_pattern.getSubString(1,(int)in_pattern.length()),in_start);
  }

  /**
   * Open Clob to write.
   * @param pos starting position. First position is 1.
   */
  @Override
public OutputStream setAsciiStream(long pos)throws SQLException{
    return new Ora3LobOutputStream(this,pos);
  }

  /**
   * Open Clob to write.
   * @param pos starting position. First position is 1.
   */
  @Override
public Writer setCharacterStream(long pos)throws SQLException{
    return new Ora3LobOutputWriter(this,pos);
  }

  /**
   * Write a String to the Clob.
   * @param pos starting position. First position is 1.
   */
  @Override
public int setString(long pos, String str)throws SQLException{
    int len = str.length();
    int offset = 0;
    // rowLen caps each DBMS_LOB.WRITE piece in characters, smaller for a multi-byte charset.
    int count = 30000;
    int rowLen = connection.multiByteCharset ? 10837 : 32512;
    Statement stmt1 = null;
    ResultSet rs1 = null;
    boolean autoCommit = false;

    try{
        // The row is locked only when columnName, tableName and the rowid bytes in data are all
        // known; otherwise pieces are written without a lock or commit.
        if(columnName != null && tableName != null && data != null){
            // Auto-commit is switched off so the lock lasts across all writes. The finally block
            // commits after all writes, or rolls back after a failed one, and restores it.
            if(autoCommit = connection.getAutoCommit()){
                connection.setAutoCommit(false);
            }
            stmt1 = connection.createStatement();
            rs1 = stmt1.executeQuery( "select " + columnName + " from " + tableName +
                          " where rowid='" + new String(data, 0,0, data.length) + "' for update");
            rs1.next();
        }
        CallableStatement cstmt2 = connection.prepareCall("{call DBMS_LOB.WRITE(?,?,?,?)}");
        try{
        cstmt2.registerOutParameter(1, Types.CLOB);
        while(len!=0){
            if(len > rowLen){
                // one char less where the piece would end inside a surrogate pair
                count = Character.isHighSurrogate( str.charAt( offset + rowLen - 1 ) ) ? rowLen - 1 : rowLen;
            }else{
                count = len;
            }
            // setClob
            cstmt2.setClob(1, this );
            cstmt2.setInt(2,count);
            // Each piece starts at pos plus the characters already written, so pos is 1-based like
            // DBMS_LOB.
            cstmt2.setInt(3,(int)(pos+offset));
            cstmt2.setString(4,str.substring(offset,offset+count));
            cstmt2.execute();
            len -= count;
            offset += count;
        }
        }finally{
            cstmt2.close();
        }
    }finally{
        if(rs1!=null){
            rs1.close();
        }
        if(stmt1!=null){
            stmt1.close();
        }
        if(autoCommit){
            if(len==0){
                connection.commit();
            }else{
                connection.rollback();
            }
            connection.setAutoCommit(true);
        }
    }
    // offset is the number of characters written, which equals str.length() once the loop
    // finishes.
    return offset;
  }

  @Override
public int setString(long pos, String str, int offset, int len)
                     throws SQLException{
      // Only the chosen substring is written, starting at pos.
      str = str.substring(offset,offset+len);
    return setString(pos,str);
  }
  /**
   * Truncate the Clob.
   */
  @Override
public void truncate(long len)throws SQLException{
    CallableStatement cstmt2 = connection.prepareCall("{call DBMS_LOB.TRIM( ?, ? )}");
    cstmt2.setClob( 1, this );
    // len is the new length in characters, passed to DBMS_LOB.TRIM.
    cstmt2.setInt(2,(int)len);
    cstmt2.execute();
    cstmt2.close();
  }


  /**
   * Package-private; columnName, tableName and data may be null, in which case setString takes no
   * row lock.
   */
  Ora2Clob( OraConnection connection, byte[] locator, String columnName, String tableName, byte[] data ) throws SQLException{
    this.connection = connection;
    this.locator = locator;
    this.columnName = columnName;
    this.tableName = tableName;
    this.data = data;
  }

  @Override
public long length() throws SQLException{
    return super.length();
  }

  @Override
public boolean equals(Object in_obj){
    try{
      if(in_obj instanceof Clob){
        Clob clo = (Clob)in_obj;
        // Differing lengths end the check early; otherwise both full values are read and compared
        // after trimming whitespace at both ends.
        if(clo.length()!=length()){
          return false;
        }
        String str = getSubString(1,(int)length()).trim();
        String in_str = clo.getSubString(1,(int)clo.length()).trim();
        if(str==in_str){
          return true;
        }
        return str.equals(in_str);
      }
    }catch(SQLException e){
    }
    return false;
  }

  /**
   * Frees the LOB: a temporary LOB is gone on the server, and this Clob can no longer be used.
   */
  @Override
public void free() throws SQLException{
    release();
  }

  /**
   * returns clob as character-stream.
   */
  @Override
public Reader getCharacterStream()throws SQLException{
    // Reads the whole value from position 1, as far as an int length allows.
    return getCharacterStream(1,(int)length());
  }

}
