/*
 * Rewrites JDBC escape syntax in a SQL string into the server's SQL dialect, then keeps the
 * per-parameter state of the resulting statement. The constructor scans the SQL once while holding
 * the connection's shared SqlBuffer. It numbers each unquoted '?' as ':n' and hands every unquoted
 * '{...}' to parseEscape, which dispatches to the date, time, timestamp, escape, function, call
 * and outer-join writers. parseFunction goes through parseArgument, which can recurse into
 * parseEscape for nested escapes, and parseCall numbers its own '?' markers. All of them share
 * paramCount, so markers are numbered in the order they appear in the text. The params array,
 * sized from that count, is filled by the setters; addBatch moves the current row into batches and
 * continues with copies, and the getters read either the current row or a stored one.
 */
package com.inet.ora;

import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

class EscapeParser {

  /**
   * SQL text exactly as passed to the constructor; getOriginalSql returns it unchanged.
   */
  String originalSql = null;

  /**
   * Rewritten SQL; it is the same String object as originalSql when the scan rewrote nothing.
   */
  String parsedSql = null;

  OraConnection connection = null;

  /**
   * Number of parameter slots: one per unquoted '?' (including the return slot of '{? = call
   * ...}') plus one per unquoted ':' followed by a digit. It is fixed once the constructor ends
   * and bounds every index check in getParam.
   */
  int paramCount;

  /**
   * Current parameter row, indexed from zero, with one slot per paramCount; addBatch replaces it
   * with a fresh array of copies.
   */
  ColumnUpdate[] params = null;

  /**
   * Stored parameter rows, one ColumnUpdate[] per addBatch call in call order; null until the
   * first addBatch on a statement that has parameters.
   */
  Vector batches;

  /**
   * Shared zero-length array used when the statement has no parameters, so params is never null
   * and loops over it need no null test.
   */
  private final static ColumnUpdate[] EMPTY_PARAMS = new ColumnUpdate[0];

  /** maps the names of escape functions to internal function codes */
  private final static Hashtable FUNCTION_CODES = new Hashtable();

  static {
    // Keys must be lowercase because parseFunction lowercases the name before lookup. The numbers
    // only select a case in parseFunction's switch and are grouped as numeric 1-24, string 40-57,
    // date/time 70-86, system 100-102 and convert 120. A name added here also needs a case there,
    // otherwise it reaches the default branch and fails.
    FUNCTION_CODES.put( "abs", new Integer( 1 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "acos", new Integer( 2 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "asin", new Integer( 3 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "atan", new Integer( 4 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "atan2", new Integer( 5 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "ceiling", new Integer( 6 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "cos", new Integer( 7 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "cot", new Integer( 8 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "degrees", new Integer( 9 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "exp", new Integer( 10 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "floor", new Integer( 11 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "log", new Integer( 12 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "log10", new Integer( 13 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "mod", new Integer( 14 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "pi", new Integer( 15 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "power", new Integer( 16 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "radians", new Integer( 17 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "rand", new Integer( 18 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "round", new Integer( 19 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "sign", new Integer( 20 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "sin", new Integer( 21 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "sqrt", new Integer( 22 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "tan", new Integer( 23 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "truncate", new Integer( 24 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "ascii", new Integer( 40 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "char", new Integer( 41 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "concat", new Integer( 42 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "insert", new Integer( 44 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "lcase", new Integer( 45 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "left", new Integer( 46 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "length", new Integer( 47 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "locate", new Integer( 48 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "ltrim", new Integer( 49 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "repeat", new Integer( 50 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "replace", new Integer( 51 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "right", new Integer( 52 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "rtrim", new Integer( 53 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "soundex", new Integer( 54 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "space", new Integer( 55 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "substring", new Integer( 56 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "ucase", new Integer( 57 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "curdate", new Integer( 70 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "curtime", new Integer( 71 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "dayname", new Integer( 72 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "dayofmonth", new Integer( 73 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "dayofweek", new Integer( 74 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "dayofyear", new Integer( 75 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "hour", new Integer( 76 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "minute", new Integer( 77 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "month", new Integer( 78 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "monthname", new Integer( 79 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "now", new Integer( 80 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "quarter", new Integer( 81 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "second", new Integer( 82 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "timestampadd", new Integer( 83 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "timestampdiff", new Integer( 84 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "week", new Integer( 85 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "year", new Integer( 86 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "database", new Integer( 100 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "ifnull", new Integer( 101 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "user", new Integer( 102 ) ); //$NON-NLS-1$
    FUNCTION_CODES.put( "convert", new Integer( 120 ) ); //$NON-NLS-1$
  }

  /**
   * Scans sql once, writes the rewritten text into the connection's SqlBuffer and counts
   * parameters; throws SQLException for a stray '}' or any malformed escape. Example: "select *
   * from t where a=? and b={fn ucase(?)}" becomes "select * from t where a=:1 and b= upper(:2)"
   * with paramCount 2.
   */
  EscapeParser( OraConnection connection, String sql ) throws java.sql.SQLException {
    this.originalSql = sql;
    this.connection = connection;
    int length = sql.length();
    char chars[] = sql.toCharArray();
    // Holds the quote character that opened the current literal or quoted identifier, or 0 outside
    // quotes. Only the same character closes it, so a double quote inside '...' is ignored. A
    // doubled '' closes and reopens at once, which leaves the state correct.
    char apos = 0;
    boolean modified = false;
    // acquire the sqlBuffer lock 
    SqlBuffer sqlBuffer = connection.sqlBuffer;
    // The buffer belongs to the connection and is reused, so the lock keeps two parsers on the
    // same connection from writing into it together. reset drops what the previous parse left, and
    // parsedSql is taken from the buffer before the lock is released.
    synchronized( sqlBuffer ) {
      sqlBuffer.reset();
      // lexical analysis
      for( int i = 0; i < length; i++ ) {
        char c = chars[i];
        switch( c ) {
          case '\'':
          case '\"':
            if( apos == 0 )
              apos = c;
            else if( apos == c )
              apos = 0;
            break;
          case '?':
            if( apos == 0 ) {
              // Replaces the placeholder with a numbered bind marker, so 'a=? and b=?' becomes
              // 'a=:1 and b=:2'. The continue skips the append of the '?' itself.
              sqlBuffer.append( ':' ).append( ++paramCount );
              modified = true;
              continue;
            }
            break;
          case ':':
            // An existing marker such as ':1' is copied unchanged but still needs a params slot,
            // so it is counted; ':12' counts once because only the ':' and the first digit are
            // tested.
            if( apos == 0 && i < chars.length - 1 && Character.isDigit( chars[i + 1] ) )
              paramCount++;
            break;
          case '{':
            if( apos == 0 ) {
              // A blank separates the escape's output from preceding text such as 'x='; an escape
              // at the very start gets none.
              if( sqlBuffer.length() > 0 )
                sqlBuffer.append( ' ' );
              // escape sequence detected
              i = parseEscape( chars, sqlBuffer, i + 1 );
              // parseEscape returns the index of the closing '}', and the loop's i++ then steps
              // past it, so the brace is never copied.
              modified = true;
              continue;
            }
            break;
          case '}':
            // Matched braces are consumed by parseEscape, so a '}' seen here outside quotes has no
            // opening '{'.
            if( apos == 0 )
              throw OraDriver.createSqlException( "Right parenthesis } without left parenthesis. <" + sql + '>' ); //$NON-NLS-1$ 
            break;
        }
        sqlBuffer.append( c );
      }
      // modified stays false when only ':digit' markers or plain text were seen, and the original
      // String is then reused.
      parsedSql = modified ? sqlBuffer.toString() : sql;
    }
    // params is sized only after the scan because the escape writers add to paramCount while
    // writing; initParams then gives each slot an empty ColumnUpdate.
    if( paramCount > 0 ) {
      params = new ColumnUpdate[paramCount];
      initParams();
    } else {
      // do not use null pointer as array
      params = EMPTY_PARAMS;
    }
  }

  /**
   * Called with ind just after a '{'. It reads the keyword (d, ts, t, escape, fn, call, oj, or a
   * leading '?' for '? = call'), finds the matching '}' and lets the chosen writer append to
   * sqlBuffer. Returns the index of that '}', from which callers resume scanning. Throws
   * SQLException for an empty body, an unknown keyword or a missing '}'.
   */
  private int parseEscape( char chars[], SqlBuffer sqlBuffer, int ind ) throws java.sql.SQLException {
    int index = ind;
    // skip blanks
    while( index < chars.length && chars[index] == ' ' )
      index++;
    // expect at least one character
    if( index + 1 >= chars.length )
      throw OraDriver.createSqlException( "No valid token found in escape sequence. <" + new String( chars ) + '>' ); //$NON-NLS-1$
    // token begin index
    int escapeBegin;
    // indicate if parsed escape is "? = call ..." and therefore requires parameter
    boolean hasReturn = false;
    // For '{? = call proc(?)}' the leading '?' is the return value. The scan skips to '=' and the
    // blanks after it so that the keyword read next is 'call', and hasReturn tells parseCall to
    // emit the return marker first.
    if( chars[index] == '?' ) {
      // search equal sign
      while( index < chars.length - 1 && chars[index] != '=' )
        index++;
      // skip equal sign
      index++;
      // skip blanks
      while( index < chars.length && chars[index] == ' ' )
        index++;
      hasReturn = true;
    }
    // The keyword runs to the first blank; the loop stops one short of the array end so index
    // stays valid when no blank follows.
    escapeBegin = index;
    // find first blank or end
    while( index < chars.length - 1 && chars[index] != ' ' )
      index++;
    // escape holds the keyword only, e.g. 'fn' for '{fn ucase(x)}'.
    String escape = new String( chars, escapeBegin, index - escapeBegin );// index points one over escape end
    // get escape end index
    int end = ind;
    // Counts nested '{' inside the body so that only the '}' matching this escape ends it; braces
    // within quotes are not counted.
    int escapeLevel = 0;
    char apos = 0;
    // The body starts after the blank that ended the keyword, while the search for '}' starts on
    // that blank.
    escapeBegin = index + 1;
    // find end of escape
    while( index < chars.length ) {
      char c = chars[index];
      switch( c ) {
        case '\'':
        case '\"':
          if( apos == 0 )
            apos = c;
          else if( apos == c )
            apos = 0;
          break;
        case '{':
          if( apos == 0 )
            escapeLevel++;
          break;
        case '}':
          if( apos != 0 )
            break;
          // A '}' that closes a nested escape only lowers the level; the nested text stays in the
          // body for the writer to handle.
          if( escapeLevel > 0 ) {
            escapeLevel--;
            break;
          }
          // end is the matching '}', and end - escapeBegin is the body length passed to each
          // writer.
          end = index;
          if( escape.equalsIgnoreCase( "d" ) ) { //$NON-NLS-1$
            writeDate( chars, sqlBuffer, escapeBegin, end - escapeBegin );
          } else if( escape.equalsIgnoreCase( "ts" ) ) { //$NON-NLS-1$
            writeTimestamp( chars, sqlBuffer, escapeBegin, end - escapeBegin );
          } else if( escape.equalsIgnoreCase( "t" ) ) { //$NON-NLS-1$
            writeTime( chars, sqlBuffer, escapeBegin, end - escapeBegin );
          } else if( escape.equalsIgnoreCase( "escape" ) ) { //$NON-NLS-1$
            writeEscape( chars, sqlBuffer, escapeBegin, end - escapeBegin );
          } else if( escape.equalsIgnoreCase( "fn" ) ) { //$NON-NLS-1$
            parseFunction( chars, sqlBuffer, escapeBegin, end - escapeBegin );
          } else if( escape.equalsIgnoreCase( "call" ) || escape.equalsIgnoreCase( "?" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
            parseCall( chars, sqlBuffer, escapeBegin, end - escapeBegin, hasReturn );
          } else if( escape.equalsIgnoreCase( "oj" ) ) { //$NON-NLS-1$
            // Example: '{oj a left outer join b on a.x = b.y} where a.z=1' yields 'a,b  where
            // (a.x=b.y(+))  and  a.z=1'.
            parseOuterJoin( chars, sqlBuffer, escapeBegin, end - escapeBegin );
            // replace the following WHERE keyword with AND
            int whereIndex = OraConnection.indexOf( chars, WHERE_KEYWORD, end, chars.length );
            // The outer-join writer already emits its own where clause, so the next 'where' found
            // after the escape is overwritten in place by ' and ', joining the statement's own
            // condition to it. The constructor keeps reading this same array from end and so
            // copies the changed text; both keywords are five characters long, so no index moves.
            if( whereIndex > 0 )
              System.arraycopy( AND_KEYWORD, 0, chars, whereIndex, AND_KEYWORD.length );
          } else {
            throw OraDriver.createSqlException( "Unknown token in escape sequence. <" + escape + "> in <" + new String( chars ) + '>' ); //$NON-NLS-1$ //$NON-NLS-2$
          }
          // Returns at the first unquoted top-level '}', leaving the text after it to the caller.
          return end;
      }
      index++;
    }
    // Reached when the input ends with a quote still open or nesting unbalanced, so no closing '}'
    // was found.
    throw OraDriver.createSqlException( "No right parenthesis } in escape sequense. <" + new String( chars ) + '>' ); //$NON-NLS-1$
  }

  /**
   * Lowercase pattern passed to OraConnection.indexOf after an oj escape.
   */
  private final static char[] WHERE_KEYWORD = { 'w', 'h', 'e', 'r', 'e' };

  /**
   * Same length as WHERE_KEYWORD and padded with blanks, so System.arraycopy can overwrite the
   * keyword without shifting the array.
   */
  private final static char[] AND_KEYWORD = { ' ', 'a', 'n', 'd', ' ' };

  /** parses {oj leftTable LEFT OUTER | RIGHT OUTER | INNER JOIN rightTable ON leftColumn = rightColumn } */
  private static void parseOuterJoin( char chars[], SqlBuffer sqlBuffer, int begin, int length ) throws java.sql.SQLException {
    String oj = new String( chars, begin, length );
    // Splitting on blanks, tabs, line breaks and '=' makes 'a.x=b.y' and 'a.x = b.y' both yield
    // the two column tokens.
    StringTokenizer tokenizer = new StringTokenizer( oj, " \t\n\r=" ); //$NON-NLS-1$
    int n = tokenizer.countTokens();
    // Seven tokens is the shortest form, 'a inner join b on x y'; ten is the longest, with aliases
    // on both tables and 'left outer'.
    if( n < 7 || n > 10 )
      throw OraDriver.createSqlException( "Invalid oj escape syntax. <" + oj + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    String token[] = new String[n];
    for( int i = 0; i < n; i++ )
      token[i] = tokenizer.nextToken();
    int type;
    int i = 2;
    // JOIN may sit at position 2, 3 or 4: after 'a inner', after 'a left outer' or 'a al inner',
    // or after 'a al left outer'.
    for( ; i < 5; i++ ) {
      if( "join".equalsIgnoreCase( token[i] ) ) //$NON-NLS-1$
        break;
      if( i == 4 )
        throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword JOIN not found." ); //$NON-NLS-1$
    }
    boolean leftTwo;
    // Type 1 (LEFT) later puts '(+)' after the right column, type 2 (RIGHT) after the left column,
    // and type 3 (INNER) adds none.
    if( "OUTER".equalsIgnoreCase( token[i - 1] ) ) { //$NON-NLS-1$
      if( "LEFT".equalsIgnoreCase( token[i - 2] ) ) { //$NON-NLS-1$
        type = 1;
      } else if( "RIGHT".equalsIgnoreCase( token[i - 2] ) ) { //$NON-NLS-1$
        type = 2;
      } else {
        throw OraDriver.createSqlException( "Invalid oj escape syntax near " + token[i - 2] + '.' ); //$NON-NLS-1$
      }
      if( i < 3 )
        throw OraDriver.createSqlException( "Invalid oj escape syntax. To few token before OUTER JOIN. <" + oj + '>' ); //$NON-NLS-1$
      // With LEFT or RIGHT OUTER, JOIN at position 4 means two tokens, a table and its alias,
      // precede the join words.
      leftTwo = i > 3;
    } else if( "INNER".equalsIgnoreCase( token[i - 1] ) ) { //$NON-NLS-1$
      type = 3;
      if( i > 3 )
        throw OraDriver.createSqlException( "Invalid oj escape syntax. To many token before INNER JOIN. <" + oj + '>' ); //$NON-NLS-1$
      // With INNER, JOIN at position 3 means the left table has an alias.
      leftTwo = i > 2;
    } else {
      throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword OUTER or INNER is missing. <" + oj + '>' ); //$NON-NLS-1$
    }
    // read left table name
    int index = 0;
    String leftTable;
    if( leftTwo ) {
      leftTable = token[index++] + ' ' + token[index++];
    } else
      leftTable = token[index++];
    // get where begin index
    index = i + 1;
    // read right table name
    String rightTable;
    boolean rightTwo;
    // The right table has an alias when ON is the second token after it instead of the first.
    if( "ON".equalsIgnoreCase( token[index + 1] ) ) { //$NON-NLS-1$
      rightTwo = false;
    } else if( "ON".equalsIgnoreCase( token[index + 2] ) ) { //$NON-NLS-1$
      rightTwo = true;
    } else {
      throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword ON is missing." ); //$NON-NLS-1$
    }
    if( rightTwo ) {
      rightTable = token[index++] + ' ' + token[index++];
    } else
      rightTable = token[index++];
    // skip ON keyword
    index++;
    // read columns
    String leftColumn = token[index++];
    String rightColumn = token[index++];
    // Rewrites the join as a comma list plus a where condition. For '{oj a left outer join b on
    // a.x = b.y}' the tokens give leftTable a, rightTable b and columns a.x and b.y, and the
    // output is 'a,b  where (a.x=b.y(+))'.
    sqlBuffer.append( leftTable ).append( ',' ).append( rightTable ).append( ' ' ).append( " where (" ).append( leftColumn ); //$NON-NLS-1$
    if( type == 2 )
      sqlBuffer.append( "(+)" ); //$NON-NLS-1$
    sqlBuffer.append( '=' ).append( rightColumn );
    if( type == 1 )
      sqlBuffer.append( "(+)" ); //$NON-NLS-1$
    sqlBuffer.append( ')' );
  }

  /**
   * Wraps the call body in an anonymous begin/end block and numbers each unquoted '?' with the
   * shared counter. Example: '{? = call f(?)}' gives 'begin :1 := f(:2); end;'.
   */
  private void parseCall( char chars[], SqlBuffer sqlBuffer, int begin, int length, boolean hasReturn ) throws java.sql.SQLException {
    char apos = 0;
    sqlBuffer.append( "begin " ); //$NON-NLS-1$
    if( hasReturn )
      sqlBuffer.append( ':' ).append( ++paramCount ).append( " := " ); //$NON-NLS-1$
    for( int i = begin; i < begin + length; i++ ) {
      char c = chars[i];
      switch( c ) {
        case '\'':
        case '\"':
          if( apos == 0 )
            apos = c;
          else if( apos == c )
            apos = 0;
          break;
        case '?':
          if( apos == 0 ) {
            sqlBuffer.append( ':' ).append( ++paramCount );
            continue;
          }
      }
      sqlBuffer.append( c );
    }
    sqlBuffer.append( "; end;" ); //$NON-NLS-1$
  }

  /**
   * Emits a LIKE escape clause, copying the body as written, so {escape '#'} becomes escape '#'.
   */
  private static void writeEscape( char chars[], SqlBuffer sqlBuffer, int begin, int length ) throws java.sql.SQLException {
    sqlBuffer.append( "escape " ); //$NON-NLS-1$
    sqlBuffer.append( chars, begin, length );
  }

  /**
   * A time literal has no date part, so a fixed date and a blank are concatenated in front of it
   * and the whole string is read with a full date-time mask.
   */
  private static void writeTime( char chars[], SqlBuffer sqlBuffer, int begin, int length ) {
    sqlBuffer.append( "to_date('1970-01-01 '||" ).append( chars, begin, length ).append( ",'yyyy-mm-dd hh24:mi:ss')" ); //$NON-NLS-1$
  }

  /**
   * Wraps the date literal, quotes included, in to_date with a year-month-day mask.
   */
  private static void writeDate( char chars[], SqlBuffer sqlBuffer, int begin, int length ) {
    sqlBuffer.append( "to_date(" ).append( chars, begin, length ).append( ",'yyyy-mm-dd')" ); //$NON-NLS-1$
  }

  private void writeTimestamp( char chars[], SqlBuffer sqlBuffer, int begin, int length ) {
    // Servers with major version 6 or later take the timestamp literal directly; older ones get
    // to_date, whose mask has no fractional seconds.
    if( connection.serverMajorVersion >= 6 ) {
      sqlBuffer.append( "TIMESTAMP " ).append( chars, begin, length ); //$NON-NLS-1$
    } else {
      // Looks for the '.' of fractional seconds. When it lies inside the body, the literal is cut
      // there and the closing quote written back, so a body ending in "12:30:45.5'" is written as
      // ending in "12:30:45','yyyy-mm-dd hh24:mi:ss')".
      int i = begin;
      for( ; i < chars.length; i++ ) {
        if( chars[i] == '.' )
          break;
      }
      sqlBuffer.append( "to_date(" ); //$NON-NLS-1$
      if( i < begin + length ) {
        sqlBuffer.append( chars, begin, i - begin ).append( "','yyyy-mm-dd hh24:mi:ss')" ); //$NON-NLS-1$
      } else {
        sqlBuffer.append( chars, begin, length ).append( ",'yyyy-mm-dd hh24:mi:ss')" ); //$NON-NLS-1$
      }
    }
  }

  /**
   *  writes one function argument and returns the index behind it
   */
  private int parseArgument( char chars[], SqlBuffer sqlBuffer, int begin, int end ) throws java.sql.SQLException {
    // Returns i + 1 after a top-level comma, i at the ')' that closes the argument list, the index
    // after the '}' of a nested escape, or end. Neither that comma nor that ')' is written;
    // parseArguments writes the comma back.
    char apos = 0;
    // Depth of parentheses opened inside this argument, so commas and ')' within a nested call
    // such as mod(a, b) do not end it.
    int braces = 0;
    for( int i = begin; i < end; i++ ) {
      char c = chars[i];
      switch( c ) {
        case '\'':
        case '\"':
          if( apos == 0 )
            apos = c;
          else if( apos == c )
            apos = 0;
          break;
        case '?':
          if( apos != 0 )
            break;
          // Placeholders inside function arguments take the next number from the shared counter.
          sqlBuffer.append( ':' ).append( ++paramCount );
          continue;
        case '{':
          if( apos == 0 ) {
            // special handling of escapes inside functions
            sqlBuffer.append( ' ' );
            // A nested escape is written by parseEscape, and this argument ends right after its
            // '}'; the caller resumes from there.
            return parseEscape( chars, sqlBuffer, i + 1 ) + 1;
          }
          break;
        case '(':
          if( apos == 0 )
            braces++;
          break;
        case ',':
          if( apos != 0 || braces != 0 )
            break;
          return i + 1;
        case ')':
          if( apos == 0 ) {
            // Post-decrement: at depth 0 the ')' closes the list and its index is returned;
            // otherwise it closes a nested group and the depth drops.
            if( braces-- == 0 )
              return i;
          }
          break;
      }
      sqlBuffer.append( c );
    }
    return end;
  }

  /**
   * Copies a comma-separated argument list, stopping at end or at the ')' where an argument ended.
   * A comma is written back only when the previous argument ended on one, so 'a, b' comes out as
   * 'a, b', with the blank kept as part of the second argument.
   */
  private void parseArguments( char chars[], SqlBuffer sqlBuffer, int begin, int end ) throws java.sql.SQLException {
    while( begin < end && chars[begin] != ')' ) {
      begin = parseArgument( chars, sqlBuffer, begin, end );
      if( chars[begin - 1] == ',' )
        sqlBuffer.append( ',' );
    }
  }

  /**
   * Translates the body of '{fn name(args)}' through FUNCTION_CODES. The argument range runs from
   * just after the first '(' to just before the last ')', so nested parentheses stay inside it.
   * Each case either renames the function, rearranges its arguments, or computes a constant on the
   * client.
   */
  private void parseFunction( char chars[], SqlBuffer sqlBuffer, int begin, int length ) throws java.sql.SQLException {
    // read function name
    int i = begin;
    for( ; i < begin + length; i++ ) {
      char c = chars[i];
      if( c == ' ' || c == '(' )
        break;
    }
    // The name ends at a blank or '(' and is lowercased for the lookup, so 'UCASE(x)' and 'ucase
    // (x)' both match.
    String functionName = new String( chars, begin, i - begin ).toLowerCase();
    // get function code
    Number code = (Number)FUNCTION_CODES.get( functionName );
    if( code == null )
      throw OraDriver.createSqlException( "Function in escape sequence is not supported. <" + new String( chars, begin, length ) + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    int functionCode = code.intValue();
    // get argument begin offset;
    int argBegin = begin;
    while( argBegin < begin + length && chars[argBegin] != '(' )
      argBegin++;
    if( argBegin >= begin + length )
      throw OraDriver.createSqlException( "Missing left parenthesis in function. <" + new String( chars, begin, length ) + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    argBegin++;
    // get argument end offset;
    int argEnd = begin + length - 1;
    // Scans back from the end of the body for the last ')', which closes the function's own
    // argument list.
    while( argEnd >= begin && chars[argEnd] != ')' )
      argEnd--;
    if( argEnd < begin )
      throw OraDriver.createSqlException( "Missing right parenthesis in function. <" + new String( chars, begin, length ) + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    // Rejects a body such as 'f)x(' where the last ')' comes before the first '('.
    if( argBegin > argEnd ) {
      throw OraDriver.createSqlException( "Braces are not properly set. <" + new String( chars, begin, length ) + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    int i1, i2, i3;
    switch( functionCode ) {
      case 1: // ABS
      case 2: // ACOS
      case 3: // ASIN
      case 4: // ATAN
      case 5: // ATAN2
      case 7: // COS
      case 10: // EXP
      case 11: // FLOOR
      case 14: // MOD
      case 16: // POWER
      case 19: // ROUND
      case 20: // SIGN
      case 21: // SIN
      case 22: // SQRT
      case 23: // TAN
      case 40: // ASCII
      case 42: // CONCAT
      case 47: // LENGTH
      case 49: // LTRIM
      case 51: // REPLACE
      case 53: // RTRIM
      case 54: // SOUNDEX
        // These names are kept as they are, so the lowercased name is written and the arguments
        // copied.
        sqlBuffer.append( functionName );
        sqlBuffer.append( '(' );
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 6: // CEILING = > ceil
        sqlBuffer.append( "ceil(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 8: // COT
        // Cotangent is written as 1.0 / tan(x).
        sqlBuffer.append( "1.0 / tan(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 9: // DEGREES
        // Only the first argument is read, giving (180.0 * x) / pi written out as a literal.
        sqlBuffer.append( "(180.0 * " ); //$NON-NLS-1$
        parseArgument( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ") / 3.1415926535897932384626433832795028842" ); //$NON-NLS-1$
        break;
      case 13: // LOG10
        // LOG10 becomes log with base 10 as the first argument, and the LOG case below becomes ln.
        sqlBuffer.append( "log( 10, " ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 12: // LOG
        sqlBuffer.append( "ln(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 15: // PI
        sqlBuffer.append( "3.1415926535897932384626433832795028842" ); //$NON-NLS-1$
        break;
      case 17: // RADIANS
        sqlBuffer.append( "(3.1415926535897932384626433832795028842 * " ); //$NON-NLS-1$
        parseArgument( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ") / 180.0" ); //$NON-NLS-1$
        break;
      case 18: // RAND
        // A literal integer seed is evaluated on the client: new
        // java.util.Random(seed).nextDouble() is written as a constant, so {fn rand(5)} yields the
        // same number every time. Any other argument, such as a column or marker, falls back to
        // abs(sin(value)).
        SqlBuffer intBuffer = new SqlBuffer();
        parseArgument( chars, intBuffer, argBegin, argEnd );
        String value = intBuffer.toString().trim();
        try {
          long seed = Long.parseLong( value );
          Random rnd = new Random( seed );
          sqlBuffer.append( Double.toString( rnd.nextDouble() ) );
        }
        catch( Throwable th ) {
          sqlBuffer.append( "abs(sin(" ).append( value ).append( "))" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        break;
      case 24: // TRUNCATE => trunc
        sqlBuffer.append( "trunc(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 41: // CHAR => chr
        sqlBuffer.append( "chr(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 44: // INSERT
        //source_string,start,length,insert_string => 
        // REPLACE( SOURCE_STRING, SUBSTR( SOURCE_STRING, START, LENGTH ), INSERT_STRING ) 
        SqlBuffer sourceString = new SqlBuffer();
        // The source string is parsed into its own buffer because it is written twice, so
        // insert(s, 2, 3, 'x') becomes replace( s, substr( s, 2, 3), 'x').
        argBegin = parseArgument( chars, sourceString, argBegin, argEnd );
        sqlBuffer.append( "replace( " ); //$NON-NLS-1$
        sqlBuffer.append( sourceString );
        sqlBuffer.append( ", substr( " ); //$NON-NLS-1$
        sqlBuffer.append( sourceString );
        sqlBuffer.append( ',' );
        i1 = argBegin;
        argBegin = parseArgument( chars, sqlBuffer, i1, argEnd );
        sqlBuffer.append( ',' );
        i2 = argBegin;
        argBegin = parseArgument( chars, sqlBuffer, i2, argEnd );
        sqlBuffer.append( ")," ); //$NON-NLS-1$
        i3 = argBegin;
        argBegin = parseArgument( chars, sqlBuffer, i3, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 45: // LCASE / LOWER
        sqlBuffer.append( "lower(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 48: // LOCATE (SEARCH_STRING, SOURCE_STRING, START_INDEX ) / INSTR( SOURCE_STRING, SEARCH_STRING, START_INDEX ) 1 based
        sqlBuffer.append( "instr(" ); //$NON-NLS-1$
        // The search string comes first in LOCATE but second in INSTR, so it is held in its own
        // buffer and written after the source: locate('b', s, 2) becomes instr( s,'b', 2).
        SqlBuffer searchString = new SqlBuffer();
        argBegin = parseArgument( chars, searchString, argBegin, argEnd );
        argBegin = parseArgument( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ',' );
        sqlBuffer.append( searchString.toString() );
        if( chars[argBegin - 1] == ',' )
          sqlBuffer.append( ',' );
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 50: // REPEAT
        // repeat the quoted string literal while parsing
        SqlBuffer stringBuffer = new SqlBuffer();
        // REPEAT is computed on the client, so the count must be an integer literal, and the first
        // and last characters of the first argument are dropped as its quotes. repeat('ab', 3)
        // becomes 'ababab', and a negative count is taken as its absolute value.
        i = parseArgument( chars, stringBuffer, argBegin, argEnd );
        SqlBuffer intBuffer2 = new SqlBuffer();
        parseArgument( chars, intBuffer2, i, argEnd );
        int repeat;
        try {
          repeat = Integer.parseInt( intBuffer2.toString().trim() );
          repeat = Math.abs( repeat );
        }
        catch( Throwable th ) {
          throw OraDriver.createSqlException( "Cannot determine repeat value at runtime. <" + intBuffer2 + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuffer repeatedString = new StringBuffer();
        String sValue = stringBuffer.substring( 1, stringBuffer.length() - 1 );
        for( i = 0; i < repeat; i++ )
          repeatedString.append( sValue );
        sqlBuffer.append( '\'' );
        sqlBuffer.append( repeatedString.toString() );
        sqlBuffer.append( '\'' );
        break;
      case 46: // LEFT (STRING, COUNT ) => substr( STRING, 1, abs( COUNT ) )
        sqlBuffer.append( "substr( " ); //$NON-NLS-1$
        // LEFT(s, n) becomes substr( s, 1, abs( n ) ).
        i = parseArgument( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ", 1, abs( " ); //$NON-NLS-1$
        parseArgument( chars, sqlBuffer, i, argEnd );
        sqlBuffer.append( " ) )" ); //$NON-NLS-1$
        break;
      case 52: // RIGHT (STRING, COUNT ) => substr( STRING, -abs( COUNT ) )
        sqlBuffer.append( "substr( " ); //$NON-NLS-1$
        // RIGHT(s, n) becomes substr( s, -abs( n ) ).
        i = parseArgument( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ", -abs( " ); //$NON-NLS-1$
        parseArgument( chars, sqlBuffer, i, argEnd );
        sqlBuffer.append( " ) )" ); //$NON-NLS-1$
        break;
      case 55: // SPACE( COUNT ) => ' '
        SqlBuffer countBuffer = new SqlBuffer();
        // SPACE needs an integer literal and is written as a quoted run of that many blanks, so
        // space(3) gives three blanks between quotes.
        i = parseArgument( chars, countBuffer, argBegin, argEnd );
        String countString = countBuffer.toString().trim();
        int count;
        try {
          count = Math.abs( Integer.parseInt( countString ) );
        }
        catch( Throwable th ) {
          throw OraDriver.createSqlException( "Cannot determine count value at runtime. <" + countString + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sqlBuffer.append( '\'' );
        for( i = 0; i < count; i++ )
          sqlBuffer.append( ' ' );
        sqlBuffer.append( '\'' );
        break;
      case 56: // SUBSTRING
        sqlBuffer.append( "substr(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 57: // UCASE => UPPER
        sqlBuffer.append( "upper(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 70: // CURDATE
      case 71: // CURTIME
      case 80: // NOW
        // All three codes map to the same sysdate expression.
        sqlBuffer.append( "sysdate" ); //$NON-NLS-1$
        break;
      case 72: // DAYNAME / MONTHNAME
      case 79:
        sqlBuffer.append( "to_char( " ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        // Codes 72 and 79 share this case; the format argument picks day names or month names.
        sqlBuffer.append( functionCode == 72 ? ", 'day' )" : ", 'month' )" ); //$NON-NLS-1$ //$NON-NLS-2$
        break;
      case 73: // DAYOFMONTH / DAYOFWEEK / DAYOFYEAR / HOUR / MINUTE / MONTH / QUARTER / SECOND / WEEK / YEAR
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 81:
      case 82:
      case 85:
      case 86:
        // Each date part is extracted with to_char and a format mask and then turned into a
        // number; the inner switch picks the mask, e.g. 'hh24' for HOUR.
        sqlBuffer.append( "to_number( to_char( " ); //$NON-NLS-1$
        i = parseArgument( chars, sqlBuffer, argBegin, argEnd );
        switch( functionCode ) {
          case 73:
            sqlBuffer.append( ", 'dd' ) )" ); //$NON-NLS-1$
            break;
          case 74:
            sqlBuffer.append( ", 'd' ) )" ); //$NON-NLS-1$
            break;
          case 75:
            sqlBuffer.append( ", 'ddd' ) )" ); //$NON-NLS-1$
            break;
          case 76:
            sqlBuffer.append( ", 'hh24' ) )" ); //$NON-NLS-1$
            break;
          case 77:
            sqlBuffer.append( ", 'mi' ) )" ); //$NON-NLS-1$
            break;
          case 78:
            sqlBuffer.append( ", 'mm' ) )" ); //$NON-NLS-1$
            break;
          case 81:
            sqlBuffer.append( ", 'q' ) )" ); //$NON-NLS-1$
            break;
          case 82:
            sqlBuffer.append( ", 'ss' ) )" ); //$NON-NLS-1$
            break;
          case 85:
            sqlBuffer.append( ", 'iw' ) )" ); //$NON-NLS-1$
            break;
          case 86:
            sqlBuffer.append( ", 'yyyy' ) )" ); //$NON-NLS-1$
            break;
        }
        break;
      case 83: // TIMESTAMPADD
        SqlBuffer intBuffer3 = new SqlBuffer();
        i1 = parseArgument( chars, intBuffer3, argBegin, argEnd );
        SqlBuffer amountBuffer = new SqlBuffer();
        i2 = parseArgument( chars, amountBuffer, i1, argEnd );
        // The arguments are interval, amount and timestamp. The first two go into separate buffers
        // so that the timestamp can be written first, followed by '+ ( amount ... )'. Sub-day
        // intervals divide the amount into days, so timestampadd(SQL_TSI_HOUR, 5, t) becomes t + (
        // 5 / 24 ); months, quarters and years use interval literals.
        parseArgument( chars, sqlBuffer, i2, argEnd );
        sqlBuffer.append( " + ( " ); //$NON-NLS-1$
        String token = intBuffer3.toString().toLowerCase();
        if( token.equals( "sql_tsi_frac_second" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " / 86400000 )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_second" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " / 86400 )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_minute" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " / 1440 )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_hour" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " / 24 )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_day" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_week" ) ) { //$NON-NLS-1$
          sqlBuffer.append( amountBuffer ).append( " * 7 )" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_month" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "interval '" ).append( amountBuffer ).append( "' month(9) )" ); //$NON-NLS-1$ //$NON-NLS-2$
        } else if( token.equals( "sql_tsi_quarter" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "(interval '" ).append( amountBuffer ).append( "' month(9)) * 3 )" ); //$NON-NLS-1$ //$NON-NLS-2$
        } else if( token.equals( "sql_tsi_year" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "interval '" ).append( amountBuffer ).append( "' year(9) )" ); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
          throw OraDriver.createSqlException( "Unknown interval. <" + intBuffer3 + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        break;
      case 84: // TIMESTAMPDIFF
        SqlBuffer intBuffer4 = new SqlBuffer();
        i1 = parseArgument( chars, intBuffer4, argBegin, argEnd );
        // Builds TRUNC(-MONTHS_BETWEEN(a,b) factor). The month difference is multiplied by 31 days
        // per month for days and smaller units, left as is for months, and divided for quarters
        // and years; for example, SQL_TSI_DAY appends *31 and SQL_TSI_WEEK appends *31/7.
        sqlBuffer.append( "TRUNC(-MONTHS_BETWEEN(" ); //$NON-NLS-1$
        i2 = parseArgument( chars, sqlBuffer, i1, argEnd );
        sqlBuffer.append( ',' );
        i3 = parseArgument( chars, sqlBuffer, i2, argEnd );
        sqlBuffer.append( ")" );
        token = intBuffer4.toString().toLowerCase();
        if( token.equals( "sql_tsi_frac_second" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31 *86400000" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_second" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31 *86400" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_minute" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31 *1440" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_hour" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31 *24" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_day" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_week" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*31/7" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_month" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "*1" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_quarter" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "/3" ); //$NON-NLS-1$
        } else if( token.equals( "sql_tsi_year" ) ) { //$NON-NLS-1$
          sqlBuffer.append( "/12" ); //$NON-NLS-1$
        } else {
          throw OraDriver.createSqlException( "Unknown interval. <" + intBuffer4 + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sqlBuffer.append( ')' );
        break;
      case 100: // DATABASE
        // Written as a quoted literal of the connection's "service" property, with a fixed
        // fallback when that property is not set.
        sqlBuffer.append( "'" + connection.properties.getProperty( "service", "orcl" ) + "'" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        break;
      case 101: // IFNULL = nvl
        sqlBuffer.append( "nvl(" ); //$NON-NLS-1$
        parseArguments( chars, sqlBuffer, argBegin, argEnd );
        sqlBuffer.append( ')' );
        break;
      case 102: // USER
        sqlBuffer.append( "user" ); //$NON-NLS-1$
        break;
      case 120: // CONVERT
        SqlBuffer intBuffer5 = new SqlBuffer();
        i1 = parseArgument( chars, intBuffer5, argBegin, argEnd );
        SqlBuffer function = new SqlBuffer();
        parseArgument( chars, function, i1, argEnd );
        // The target type is lowercased and trimmed and a leading 'sql_' is removed, so
        // SQL_INTEGER and integer reach the same branch.
        String convertfunction = function.toString().toLowerCase().trim();
        if( convertfunction.startsWith( "sql_" ) )
          convertfunction = convertfunction.substring( 4 );
        // convert numerical types
        if( convertfunction.equals( "bigint" )
            || convertfunction.equals( "bit" )
            || convertfunction.equals( "decimal" )
            || convertfunction.equals( "double" )
            || convertfunction.equals( "float" )
            || convertfunction.equals( "integer" )
            || convertfunction.equals( "real" )
            || convertfunction.equals( "smallint" )
            || convertfunction.equals( "tinyint" ) ) {
          // convert(x, SQL_INTEGER) becomes to_number(x), with the value text used as parsed,
          // blanks included.
          sqlBuffer.append( "to_number(" ).append( intBuffer5 ).append( ')' ); //$NON-NLS-1$
        }
        // convert binary types into hexadecimal
        else if( convertfunction.equals( "binary" ) || convertfunction.equals( "varbinary" ) || convertfunction.equals( "longvarbinary" ) ) {
          sqlBuffer.append( "hextoraw(" ).append( intBuffer5 ).append( ')' ); //$NON-NLS-1$
        } else if( convertfunction.equals( "char" ) || convertfunction.equals( "varchar" ) || convertfunction.equals( "longvarchar" ) ) {
          sqlBuffer.append( "to_char(" ).append( intBuffer5 ).append( ')' ); //$NON-NLS-1$
        } else { // convert date or time variants
          // Date, time and timestamp use to_date with the matching mask; any other type name
          // fails.
          if( convertfunction.equals( "date" ) ) { //$NON-NLS-1$
            sqlBuffer.append( "to_date(" ).append( intBuffer5 ).append( ",'yyyy-mm-dd')" ); //$NON-NLS-1$
          } else if( convertfunction.equals( "time" ) ) { //$NON-NLS-1$
            sqlBuffer.append( "to_date(" ).append( intBuffer5 ).append( ",'hh24:mi:ss')" ); //$NON-NLS-1$
          } else if( convertfunction.equals( "timestamp" ) ) { //$NON-NLS-1$
            sqlBuffer.append( "to_date(" ).append( intBuffer5 ).append( ",'yyyy-mm-dd hh24:mi:ss')" ); //$NON-NLS-1$
          } else {
            throw OraDriver.createSqlException( "Unknown SQL type: <" + convertfunction + ">." ); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        break;
      default: // unsupported function
        // Reached only for a code listed in FUNCTION_CODES that has no case here.
        throw OraDriver.createSqlException( "Unknown function number. <" + functionCode + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /** @return original SQL statement
   */
  String getOriginalSql() {
    return originalSql;
  }

  /** @return parsed SQL statement
   */
  String getParsedSql() {
    return parsedSql;
  }

  public int getParamCount() {
    return paramCount;
  }

  //######################################################################
  //# other methods
  //######################################################################
  /**
   *  @return the number of parameters registered for output
   */
  int countSetParams() throws java.sql.SQLException {
    // Counts slots with outputFlag set, which setOutParam and setFlags set.
    int count = 0;
    for( int i = 0; i < paramCount; i++ ) {
      ColumnUpdate param = params[i];
      if( param.outputFlag )
        count++;
    }
    return count;
  }

  int indexOfBatchParam( int index ) throws java.sql.SQLException {
    // Returns how many output-registered slots precede the one at the zero-based index; with flags
    // out, in, out, index 2 gives 1. An index outside 0 to paramCount - 1 returns the total count.
    int c = 0;
    for( int i = 0; i < paramCount; i++ ) {
      if( index == i )
        return c;
      ColumnUpdate param = params[i];
      if( param.outputFlag )
        c++;
    }
    return c;
  }

  /** creates an empty entry for every parameter */
  void initParams() {
    // Called from the constructor right after params is allocated, so every slot is non-null
    // before any setter runs.
    for( int i = 0; i < paramCount; i++ )
      params[i] = new ColumnUpdate();
  }

  void setInParam( int index, int sqlType, Object value, int length, int scale, int outputType ) throws java.sql.SQLException {
    // The message is built only when logging is on; it shows the one-based index, the type
    // details, and the value's class and text.
    if( connection.driver.isLogging() ) {
      String s = "#" + connection.statementId + " in parameter( "; //$NON-NLS-1$ //$NON-NLS-2$
      String s1 = s + ( index + 1 ) + ", " + sqlType + ", " + length + ", " + scale + ", " + outputType + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      String s2 = s1
          + ( value == null ? "null )" : ( value.getClass().getName() + ( value == null ? "" : ( ", >" + value.toString() + "<" ) ) + " )" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
      connection.driver.logMessage( s2 );
    }
    // getParam validates the zero-based index before the length is checked, so a bad index is
    // reported first.
    ColumnUpdate param = getParam( index );
    checkLength( length );
    param.value = value;
    param.sqlType = sqlType;
    param.length = length;
    param.scale = scale;
    param.outputType = outputType;
    // Marks the slot as holding a value, so isInput reports false for it from now on.
    param.bound = true;
  }

  void setParam( int index, ColumnUpdate param ) {
    // Stores the given object itself, with no index check.
    params[index] = param;
  }

  void setOutParam( int index, int type, int scale, int outputType ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    // A type already given with a value is kept; only a slot that is not bound takes the type from
    // the registration.
    if( !param.bound )
      param.sqlType = type;
    param.scale = scale;
    param.outputType = outputType;
    param.outputFlag = true;
    // A scale of -10 also marks the slot as bound.
    if( scale == -10 ) {
      param.bound = true;
    }
  }

  boolean isInput( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    // True only for a slot that has neither the bound flag nor an output registration.
    return !param.bound && !param.outputFlag;
  }

  boolean hasLobParam() throws java.sql.SQLException {
    for( int i = 0; i < paramCount; i++ ) {
      ColumnUpdate param = params[i];
      int type = params[i].sqlType;
      // Returns true at the first slot of type 13 or 14 holding a non-null value that is not a
      // BlobBase.
      if( type == 13 || type == 14 ) {
        Object value = param.value;
        if( value != null && !( value instanceof BlobBase ) )
          return true;
      }
    }
    return false;
  }

  boolean hasOutputParam() throws java.sql.SQLException {
    for( int i = 0; i < paramCount; i++ ) {
      ColumnUpdate param = params[i];
      // Tests the bound flag, which setInParam, setOutParam with scale -10 and setFlags set, and
      // returns at the first slot that has it.
      if( param.bound ) {
        return true;
      }
    }
    return false;
  }

  /**
   *  @return true if parameter at index is bound
   */
  boolean isOutputParam( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    // Reads the bound flag; isRegistered reads outputFlag instead.
    return param.bound;
  }

  boolean isBatchOutput( int index, int prepareCount ) throws java.sql.SQLException {
    // getParam only validates index against paramCount here, and checkBatchIndex then validates
    // prepareCount against the stored rows.
    getParam( index );
    checkBatchIndex( prepareCount );
    ColumnUpdate[] b = (ColumnUpdate[])batches.elementAt( prepareCount );
    return b[index].bound;
  }

  int getBatchScale( int index, int prepareCount ) throws java.sql.SQLException {
    // Same checks as isBatchOutput, reading the scale from the stored row.
    getParam( index );
    checkBatchIndex( prepareCount );
    ColumnUpdate[] b = (ColumnUpdate[])batches.elementAt( prepareCount );
    return b[index].scale;
  }

  /**
   *  @return Object at index from the batch at prepareCount
   */
  Object getBatchValue( int index, int prepareCount ) throws java.sql.SQLException {
    // Returns the value held by row prepareCount, as it stood when addBatch stored that row.
    getParam( index );
    checkBatchIndex( prepareCount );
    ColumnUpdate[] b = (ColumnUpdate[])batches.elementAt( prepareCount );
    return b[index].value;
  }

  /**
   *  @return true if parameter at index is registered for output
   */
  boolean isRegistered( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    return param.outputFlag;
  }

  /**
   *  sets the bound and output flags of the parameter at index
   */
  void setFlags( int index, boolean bound, boolean outputFlag ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    // Overwrites both flags with no further check, which changes what isInput, hasOutputParam and
    // countSetParams report.
    param.bound = bound;
    param.outputFlag = outputFlag;
  }

  Object getValue( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    return param.value;
  }

  public int getOutputType( int index ) throws java.sql.SQLException {
    // Unlike the other accessors, this one takes a one-based index and converts it.
    ColumnUpdate param = getParam( index - 1 );
    return param.outputType;
  }

  int getScale( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    return param.scale;
  }

  int getPrecision( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    // Counts output-registered slots from -1, so index is a position among output parameters, not
    // a slot number: with flags in, out, index 0 returns the scale of slot 1. getParam first
    // requires index to be a valid slot number as well, and 0 is returned when fewer output
    // parameters exist.
    int count = -1;
    for( int i = 0; i < paramCount; i++ ) {
      ColumnUpdate parameter = params[i];
      if( parameter.outputFlag )
        count++;
      if( count == index )
        return parameter.scale;
    }
    return 0;
  }

  /**
   *  @return the SQLType of the column
   */
  int getSqlType( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    return param.sqlType;
  }

  int getLength( int index ) throws java.sql.SQLException {
    ColumnUpdate param = getParam( index );
    return param.length;
  }

  ColumnUpdate getParam( int index ) throws java.sql.SQLException {
    // Indexes are zero-based here; the message shows index + 1, the one-based number.
    if( index < 0 || index >= paramCount ) {
      throw OraDriver.createSqlException( "Invalid parameter index. <" + ( index + 1 ) + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return params[index];
  }

  void checkBatchIndex( int index ) throws java.sql.SQLException {
    // Valid batch rows are 0 to getBatchCount() - 1, so with no batches every index fails.
    int count = getBatchCount();
    if( index >= 0 && index < count )
      return;
    throw OraDriver.createSqlException( "Invalid batch index. <" + index + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  void checkLength( int length ) throws java.sql.SQLException {
    // Zero is accepted; only negative lengths fail.
    if( length >= 0 )
      return;
    throw OraDriver.createSqlException( "Invalid negative length. <" + length + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  void addBatch() throws java.sql.SQLException {
    // Statements without parameters store no rows, so getBatchCount stays 0 for them.
    if( paramCount == 0 )
      return;
    if( batches == null ) {
      batches = new Vector();
    }
    // get the current prepareCount and check for type changes
    else if( batches.size() > 0 ) {
      // Types are compared against the first stored row only. A differing slot that has a value in
      // both rows fails. If only the new row has a value, its type is written to the first row and
      // to every later row whose value is null, failing at a row that has a value. If the new
      // row's value is null, it takes the first row's type.
      ColumnUpdate[] b = (ColumnUpdate[])batches.elementAt( 0 );
      for( int i = 0; i < paramCount; i++ ) {
        if( params[i].sqlType == b[i].sqlType )
          continue;
        if( params[i].value != null ) {
          if( b[i].value != null )
            throw OraDriver.createSqlException( "The data type of parameter " + ( i + 1 ) + " was changed." ); //$NON-NLS-1$ //$NON-NLS-2$
          // update all previous batches
          for( int j = 1; j < batches.size(); j++ ) {
            ColumnUpdate[] other = (ColumnUpdate[])batches.elementAt( j );
            if( other[i].value == null ) {
              other[i].sqlType = params[i].sqlType;
            } else {
              throw OraDriver.createSqlException( "The data type of parameter " + ( i + 1 ) + " was changed." ); //$NON-NLS-1$ //$NON-NLS-2$
            }
          }
          b[i].sqlType = params[i].sqlType;
        } else {
          params[i].sqlType = b[i].sqlType;
        }
      }
    }
    // add cloned rowVectors for batch processing
    batches.addElement( params );
    // The current array itself is stored as the row, and params continues as an array of copy()
    // results, so later setter calls change only the next row.
    ColumnUpdate[] clone = new ColumnUpdate[paramCount];
    for( int i = 0; i < paramCount; i++ )
      clone[i] = params[i].copy();
    params = clone;
  }

  void clearBatch() throws java.sql.SQLException {
    // Keeps the Vector and removes its rows; params is left as it is.
    if( batches != null )
      batches.removeAllElements();
  }

  int getBatchCount() throws java.sql.SQLException {
    return ( batches == null ) ? 0 : batches.size();
  }
}
