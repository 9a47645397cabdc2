/*
 * Rewrites JDBC-style SQL into the form this driver sends. Each '?' outside quotes becomes a
 * numbered ':n' bind marker, and '{...}' escape sequences become native expressions. The class
 * also keeps the bind state of each parameter and any rows added for batch execution. The
 * constructor scans the text once into the connection's shared buffer and hands each escape to
 * parseEscape, which picks an append helper. Function escapes go through appendFunction and
 * copyArgument(s), which can call parseEscape again for nested escapes. All of these share
 * paramCount, so markers are numbered in the order they appear. After construction, setters fill
 * the zero-based params array, and addBatch moves that array into batches.
 */
package com.inet.ora;

import java.io.StringReader;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves as the parameter metadata of a statement as well as its bind store. Most of the public
 * metadata methods only check the index and return a fixed answer; scale and mode come from the
 * stored state.
 */
public class OraParameters implements ParameterMetaData
{
  /**
   * Holds the translated SQL, or the caller's own string when no '?' or escape was rewritten.
   * Counting existing ':digit' markers alone does not force a copy.
   */
  String sqlText = null;
  OraConnection connection = null;

  /**
   * Counts every bind slot: each rewritten '?', each existing ':digit' marker, each '?' inside
   * call or function escapes, and the return slot of "{? = call ...}". It also gives the valid
   * zero-based index range for getParam.
   */
  int paramCount;
  /**
   * Holds the row being filled, one CloneState per parameter and indexed from zero. addBatch
   * replaces it with fresh copies, so setters never touch a row that is already stored.
   */
  CloneState[] params = null;
  /**
   * Created lazily by addBatch. Each element is a CloneState[] of length paramCount, one per
   * batched row, in the order added.
   */
  Vector batches;

  /**
   * Shared by every statement without parameters, so methods that loop up to paramCount need no
   * null check.
   */
  private static final CloneState[] NO_PARAMS = new CloneState[ 0 ];

  /**
   * Has the same length as AND_CHARS, so an outer join escape can overwrite a later "where" in
   * place without shifting the rest of the text.
   */
  private final static char[] WHERE_CHARS = new char[]{
      'w', 'h', 'e', 'r', 'e'
  };

  /**
   * The spaces on both sides keep " and " separated from its neighbours once it replaces the five
   * letters of "where".
   */
  private final static char[] AND_CHARS = new char[]{
      ' ', 'a', 'n', 'd', ' '
  };


  /**
   * Makes one pass over the text while tracking quotes. Markers and braces inside a quoted literal
   * are copied as they are. The parameter array is sized only after the whole text, escapes
   * included, has been counted.
   */
  OraParameters( OraConnection connection, String sql )
    throws SQLException
  {
    this.connection = connection;
    int length = sql.length();
    char[] sqlTokens = sql.toCharArray();
    boolean foundEscape = false;
    char stringStart = 0;

    // The buffer belongs to the connection and is reused by every statement built on it. The lock
    // and the reset keep two translations from mixing their output.
    StringPuffer buf = connection.sqlBuffer;
    synchronized( buf )
    {
      buf.reset();
      for ( int i = 0; i < length; i++ )
      {
        char c;
        switch ( c = sqlTokens[ i ] )
        {
          // Markers are numbered from 1 in the order they appear. For example "select * from t
          // where a=? and b=?" becomes "select * from t where a=:1 and b=:2".
          case '?':
            if ( stringStart == 0 )
            {
              buf.append( ':' );
              buf.append( ++paramCount );
              foundEscape = true;
              continue;
            }
            break;
          // A space keeps the rewritten escape apart from the text before it. parseEscape returns
          // the index of the closing '}', so the loop's i++ resumes just after the escape.
          case '{':
            if ( stringStart == 0 )
            {
              if ( buf.length() > 0 )
              {
                buf.append( ' ' );
              }
              i = parseEscape( sqlTokens, buf, i + 1 );
              foundEscape = true;
              continue;
            }
            break;
          // A closing brace outside quotes is only valid inside an escape, and parseEscape
          // consumes those braces itself, so one seen here has no opening brace.
          case '}':
            if ( stringStart == 0 )
            {
              throw OraDriver.factory.createSQLException( connection, "Right parenthesis } without left parenthesis. <" + sql + '>' );
            }
            break;
          // Existing ':1'-style markers are left as they are but counted, so the params array has
          // room for them. A ':' not followed by a digit is not counted.
          case ':':
            if ( stringStart == 0 && i < sqlTokens.length - 1 && Character.isDigit( sqlTokens[ i + 1 ] ) )
            {
              paramCount++;
            }
            break;
          // A literal ends only on the same quote character that opened it. For example 'it"s'
          // stays one literal, and the '"' inside it does not start a new one.
          case '\'':
          case '"':
            if ( stringStart == 0 )
            {
              stringStart = c;
            }
            else if ( stringStart == c )
            {
              stringStart = 0;
            }
            break;
        }
        buf.append( c );
      }
      // Reusing the original string when nothing was rewritten avoids an extra copy of the buffer.
      sqlText = foundEscape ? buf.toString() : sql;
    }
    // paramCount can grow inside the escape helpers too, so the size is taken only here, after the
    // scan has finished.
    if ( paramCount > 0 )
    {
      params = new CloneState[ paramCount ];
      initParams();
    }
    else
    {
      params = NO_PARAMS;
    }
  }

  /**
   * Called with the index just after '{'. It skips spaces and an optional "? =" return marker,
   * then reads the keyword up to the next space. It finds the matching '}' while ignoring quoted
   * braces, passes the body between keyword and brace to a helper, and returns the index of that
   * '}'.
   */
  private int parseEscape( char[] tokens, StringPuffer sql, int index )
    throws SQLException
  {
    while ( index < tokens.length && tokens[ index ] == ' ' )
    {
      index++;
    }
    // At least two characters must follow the spaces: a keyword character and, at the least, a
    // closing brace.
    if ( index + 1 >= tokens.length )
    {
      throw OraDriver.factory.createSQLException( connection, "No valid token found in escape sequence. <" + new String( tokens ) + '>' );
    }
    boolean hasReturnValue = false;
    // For "{? = call p(?)}" the scan moves past '=' and the spaces that follow it, so the keyword
    // read is "call". The flag makes appendCall number the return slot first, giving "begin :1 :=
    // p(:2); end;".
    if ( tokens[ index ] == '?' )
    {
      while ( index < tokens.length - 1 && tokens[ index ] != '=' )
      {
        index++;
      }
      do
      {
        index++;
      } while ( index < tokens.length && tokens[ index ] == ' ' );
      hasReturnValue = true;
    }
    int startToken = index;
    // The keyword ends at the first space. If no space follows, the scan stops at the last
    // character so that the index stays inside the array.
    while ( index < tokens.length - 1 && tokens[ index ] != ' ' )
    {
      index++;
    }
    String token = new String( tokens, startToken, index - startToken );
    startToken = index + 1;

        /*
        Search the closing brace '}' of the escape sequence. Braces inside quoted strings
        are ignored and nested escape sequences are skipped.
        */
    char stringStart = 0;
    // Counts nested '{' so that only the matching '}' ends this escape. The nested text stays in
    // the body, where the function path parses it again and the other helpers copy it as it is.
    int depth = 0;
    for ( ; index < tokens.length; index++ )
    {
      char c;
      switch ( c = tokens[ index ] )
      {
        case '}': // end of escape sequence
          if ( stringStart != 0 )
          {
            break;
          }
          if ( depth > 0 )
          {
            depth--;
            break;
          }
          // The body runs from just after the keyword's space up to, but not including, this '}'.
          int length = index - startToken;
          if ( token.equalsIgnoreCase( "call" ) || token.equalsIgnoreCase( "?" ) )
          {
            appendCall( tokens, sql, startToken, length, hasReturnValue );
          } // if call
          else if ( token.equalsIgnoreCase( "fn" ) )
          {
            appendFunction( tokens, sql, startToken, length );
          } // if fn
          else if ( token.equalsIgnoreCase( "t" ) )
          {
            appendTimeLiteral( tokens, sql, startToken, length );
          } // if t
          else if ( token.equalsIgnoreCase( "d" ) )
          {
            appendDateLiteral( tokens, sql, startToken, length );
          } // if d
          else if ( token.equalsIgnoreCase( "ts" ) )
          {
            appendTimestamp( tokens, sql, startToken, length );
          } // if ts
          else if ( token.equalsIgnoreCase( "oj" ) )
          {
            appendOuterJoin( tokens, sql, startToken, length );
            // The join helper writes its own "where (...)" clause. A later "where" in the
            // remaining text is therefore turned into " and ", in the same tokens array the caller
            // keeps scanning.
            int whereIndex = OraConnection.indexOf( tokens, WHERE_CHARS, index, tokens.length );
            if ( whereIndex > 0 )
            {
              System.arraycopy( AND_CHARS, 0, tokens, whereIndex, AND_CHARS.length );
            }
          } // if oj
          else if ( token.equalsIgnoreCase( "escape" ) )
          {
            appendEscapeLiteral( tokens, sql, startToken, length );
          } // if escape
          else
          {
            throw OraDriver.factory.createSQLException( connection, "Unknown token in escape sequence. <" + token + "> in <" + new String( tokens ) + '>' );
          }
          return index;
        case '{':
          if ( stringStart == 0 )
          {
            depth++;
          }
          break;
        case '\'':
        case '"':
          if ( stringStart == 0 )
          {
            stringStart = c;
          }
          else if ( stringStart == c )
          {
            stringStart = 0;
          }
          break;
      }
    }
    // Reached only when the text ends before the depth-zero '}' of this escape.
    throw OraDriver.factory.createSQLException( connection, "No right parenthesis } in escape sequense. <" + new String( tokens ) + '>' );
  } // parseEscape

  /**
   * Splits the body on whitespace and '=' and accepts 7 to 10 tokens: table [alias] LEFT|RIGHT
   * OUTER JOIN or [alias] INNER JOIN, then table [alias] ON col1 = col2. Quotes are not respected
   * here. For example "t1 LEFT OUTER JOIN t2 ON t1.a = t2.a" gives 8 tokens and emits "t1,t2
   * where (t1.a=t2.a(+))".
   */
  private static void appendOuterJoin( char[] fragment, StringPuffer result, int index, int len )
    throws SQLException
  {
    String sql = new String( fragment, index, len );
    StringTokenizer tok = new StringTokenizer( sql, " \t\n\r=" );
    int count;
    if ( ( count = tok.countTokens() ) < 7 || count > 10 )
    {
      throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. <" + sql + ">" );
    }
    String columns[] = new String[ count ];
    for ( int i = 0; i < columns.length; i++ )
    {
      columns[ i ] = tok.nextToken();
    }
    int joinPos;
    // JOIN may only sit at token 2, 3 or 4. The check for 4 comes after the comparison, so JOIN at
    // position 4 is still accepted.
    for ( joinPos = 2; joinPos < 5; joinPos++ )
    {
      if ( "join".equalsIgnoreCase( columns[ joinPos ] ) )
      {
        break;
      }
      if ( joinPos == 4 )
      {
        throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. Keyword JOIN not found." );
      }
    }
    int joinType;
    boolean firstName2;
    // OUTER needs LEFT or RIGHT two tokens before JOIN, so JOIN must be at 3 or later. At 4 the
    // first table carries an alias.
    if ( "OUTER".equalsIgnoreCase( columns[ joinPos - 1 ] ) )
    {
      if ( "LEFT".equalsIgnoreCase( columns[ joinPos - 2 ] ) )
      {
        joinType = 1;
      }
      else if ( "RIGHT".equalsIgnoreCase( columns[ joinPos - 2 ] ) )
      {
        joinType = 2;
      }
      else
      {
        throw OraDriver.factory.createSQLException( "Invalid oj escape syntax near " + columns[ joinPos - 2 ] + "." );
      }
      if ( joinPos < 3 )
      {
        throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. To few token before OUTER JOIN. <" + sql + '>' );
      }
      firstName2 = joinPos > 3;
    }
    else if ( "INNER".equalsIgnoreCase( columns[ joinPos - 1 ] ) )
    {
      // An inner join emits no (+) marker. JOIN at 3 means the first table has an alias, as in "t1
      // x INNER JOIN ...".
      joinType = 3;
      if ( joinPos > 3 )
      {
        throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. To many token before INNER JOIN. <" + sql + '>' );
      }
      firstName2 = joinPos > 2;
    }
    else
    {
      throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. Keyword OUTER or INNER is missing. <" + sql + '>' );
    }
    String name1 = firstName2 ? columns[ 0 ] + ' ' + columns[ 1 ] : columns[ 0 ];
    int indexA = joinPos + 1;
    boolean secondName2;
    // The position of ON shows whether the second table has an alias. ON right after it means no
    // alias; ON one token later means the table is followed by an alias.
    if ( "ON".equalsIgnoreCase( columns[ indexA + 1 ] ) )
    {
      secondName2 = false;
    }
    else if ( "ON".equalsIgnoreCase( columns[ indexA + 2 ] ) )
    {
      secondName2 = true;
    }
    else
    {
      throw OraDriver.factory.createSQLException( "Invalid oj escape syntax. Keyword ON is missing." );
    }
    String name2 = secondName2 ? columns[ indexA++ ] + ' ' + columns[ indexA++ ] : columns[ indexA++ ];
    indexA++; // skip ON
    String columnName1 = columns[ indexA++ ];
    String columnName2 = columns[ indexA ];
    // name1 and name2 include their aliases, so "t1 x" and "t2 y" come out as "t1 x,t2 y".
    result.append( name1 ).append( ',' ).append( name2 ).append( ' ' );
    result.append( " where (" ).append( columnName1 );
    // RIGHT puts (+) after the first column and LEFT after the second, which marks the side that
    // may have no match.
    if ( joinType == 2 )
    {
      result.append( "(+)" );
    }
    result.append( '=' ).append( columnName2 );
    if ( joinType == 1 )
    {
      result.append( "(+)" );
    }
    result.append( ')' );
  }

  /**
   * Wraps the call body in an anonymous PL/SQL block. '?' outside quotes continues the shared
   * numbering, and the return slot, when present, is numbered before the arguments.
   */
  private void appendCall( char[] fragment, StringPuffer result, int index, int len, boolean returnType )
    throws SQLException
  {
    result.append( "begin " );
    if ( returnType )
    {
      result.append( ':' ).append( ++paramCount ).append( " := " );
    }
    char strChar = 0;
    for ( int i = index; i < index + len; i++ )
    {
      char c;
      switch ( c = fragment[ i ] )
      {
        case '?':
          if ( strChar == 0 )
          {
            result.append( ':' ).append( ++paramCount );
            continue;
          }
          break;
        case '\'':
        case '\"':
          if ( strChar == 0 )
          {
            strChar = c;
          }
          else if ( strChar == c )
          {
            strChar = 0;
          }
          break;
      }
      result.append( c );
    }
    result.append( "; end;" );
  }

  /**
   * "{escape '\'}" becomes "escape '\'". The body is copied as it is.
   */
  private static void appendEscapeLiteral( char[] fragment, StringPuffer result, int index, int len )
    throws SQLException
  {
    result.append( "escape " );
    result.append( fragment, index, len );
  }

  /**
   * A time literal gets a fixed 1970-01-01 date part, joined to the quoted time with '||' before
   * conversion. For example {t '12:30:00'} yields to_date('1970-01-01 '||'12:30:00','yyyy-mm-dd
   * hh24:mi:ss').
   */
  private static void appendTimeLiteral( char[] fragment, StringPuffer result, int index, int len )
  {
    result.append( "to_date('1970-01-01 '||" ).append( fragment, index, len );
    result.append( ",'yyyy-mm-dd hh24:mi:ss')" );
  }

  /**
   * The body must be the quoted date itself, since it is passed unchanged as the first argument of
   * to_date.
   */
  private static void appendDateLiteral( char[] fragment, StringPuffer result, int index, int len )
  {
    result.append( "to_date(" ).append( fragment, index, len );
    result.append( ",'yyyy-mm-dd')" );
  }

  /**
   * The connection flag chooses between a native timestamp literal and to_date, which has no
   * fraction of a second.
   */
  private void appendTimestamp( char[] fragment, StringPuffer result, int index, int len )
  {
    if ( !connection.timestampToDate )
    {
      result.append( "TIMESTAMP " ).append( fragment, index, len ); // timestamp literal
    }
    else
    {
      // Use to_date() instead of a timestamp literal.
      int i = index;
      while ( i < fragment.length && fragment[ i ] != '.' )  // because the time could be any length, strip off the fraction seconds
      {
        i++;
      }
      result.append( "to_date(" );
      // When a '.' lies inside the body, the text is cut just before it. That also drops the
      // closing quote, so the format argument starts with "'," to close it again. For example '...
      // 10:20:30.5' becomes to_date('... 10:20:30','yyyy-mm-dd hh24:mi:ss').
      if ( i < index + len )  // found fraction seconds - cut them off and close the quote
      {
        result.append( fragment, index, i - index );
        result.append( "','yyyy-mm-dd hh24:mi:ss')" );
      }
      else  // no fraction seconds found
      {
        result.append( fragment, index, len );
        result.append( ",'yyyy-mm-dd hh24:mi:ss')" );
      }
    }
  }

  /**
   * Copies one argument that starts at index and rewrites '?' markers and nested escapes on the
   * way. It stops at a top-level ',' and returns the position after it, or at the ')' that closes
   * the list and returns that position, or at end. The ',' and the ')' are not copied.
   */
  private int copyArgument( char[] fragment, StringPuffer result, int index, int end )
    throws SQLException
  {
    char strChar = 0;
    int brace = 0;
    for ( int i = index; i < end; i++ )
    {
      char c;
      switch ( c = fragment[ i ] )
      {
        case '(':
          if ( strChar == 0 )
          {
            brace++;
          }
          break;
        case ')':
          if ( strChar == 0 )
          {
            // Uses a post-decrement, so a ')' at depth zero belongs to the enclosing list and ends
            // the argument. Deeper ones just close an inner call.
            if ( brace-- == 0 )
            {
              return i;
            }
          }
          break;
        case ',':
          if ( strChar == 0 && brace == 0 )
          {
            return i + 1;
          }
          break;
        case '?':
          if ( strChar == 0 )
          {
            result.append( ':' ).append( ++paramCount );
            continue;
          }
          break;
        case '\'':
        case '\"':
          if ( strChar == 0 )
          {
            strChar = c;
          }
          else if ( strChar == c )
          {
            strChar = 0;
          }
          break;
        case '{':
          if ( strChar == 0 )
          {
            // parseEscape returns the index of the nested '}', so continue with i++ resumes after
            // it.
            result.append( ' ' );
            // parse the escape in the arguments
            i = parseEscape( fragment, result, i + 1 );
            continue;
          }
          break;
      }
      result.append( c );
    }
    return end;
  }

  /**
   * Copies every argument up to the list's ')' or end. The separating ',' is appended again here
   * because copyArgument drops it. copyArgument has returned the index after a comma exactly when
   * fragment[index - 1] is ','.
   */
  private void copyArguments( char[] fragment, StringPuffer result, int index, int end )
    throws SQLException
  {
    while ( index < end && fragment[ index ] != ')' )
    {
      index = copyArgument( fragment, result, index, end );
      if ( fragment[ index - 1 ] == ',' )
      {
        result.append( ',' );
      }
    }
  }

  /**
   * The function name ends at the first space or '(' and is lowercased before lookup. The argument
   * list runs from the first '(' to the last ')' of the body, so inner parentheses stay inside the
   * arguments.
   */
  private void appendFunction( char[] fragment, StringPuffer result, int index, int len )
    throws SQLException
  {
    int end = index;
    while ( end < index + len && fragment[ end ] != ' ' && fragment[ end ] != '(' )
    {
      end++;
    }
    String call = new String( fragment, index, end - index ).toLowerCase();
    Number number = ( Number ) FUNCTION_CODES.get( call );
    if ( number == null )
    {
      throw OraDriver.factory.createSQLException( connection,
          "Function in escape sequence is not supported. <" + new String( fragment, index, len ) + ">" );
    }
    int function = number.intValue();
    int leftIndex = index;
    while ( leftIndex < index + len && fragment[ leftIndex ] != '(' )
    {
      leftIndex++;
    }
    // The post-increment tests the position of '(' and then moves leftIndex to the first character
    // of the arguments.
    if ( leftIndex++ >= index + len )
    {
      throw OraDriver.factory.createSQLException( connection,
          "Missing left parenthesis in function. <" + new String( fragment, index, len ) + ">" );
    }
    int rightIndex = index + len - 1;
    while ( rightIndex >= index && fragment[ rightIndex ] != ')' )
    {
      rightIndex--;
    }
    if ( rightIndex < index )
    {
      throw OraDriver.factory.createSQLException( connection,
          "Missing right parenthesis in function. <" + new String( fragment, index, len ) + ">" );
    }
    // Catches bodies such as "x)(" where the last ')' comes before the first '('.
    if ( leftIndex > rightIndex )
    {
      throw OraDriver.factory.createSQLException( connection,
          "Braces are not properly set. <" + new String( fragment, index, len ) + ">" );
    }
    switch ( function )
    {
      // numeric
      case 1: // abs
      case 2: // acos
      case 3: // asin
      case 4: // atan
      case 5: // atan2
      case 7: // cos
      case 10: // exp
      case 11: // floor
      case 14: // mod
      case 16: // power
      case 19: // round
      case 20: // sign
      case 21: // sin
      case 22: // sqrt
      case 23: // tan
        // string
      case 40: // ascii
      case 42: // concat
      case 47: // length
      case 49: // ltrim
      case 51: // replace
      case 53: // rtrim
      case 54: // soundex
        // These functions keep the same name in the target SQL, so only the arguments need
        // rewriting.
        result.append( call );
        result.append( '(' );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 6: // ceiling
        result.append( "ceil(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 8: // cot
        result.append( "1.0 / tan(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      // Only the first argument is copied. For example degrees(?) becomes "(180.0 * :1) /
      // 3.14159...".
      case 9: // degrees
        result.append( "(180.0 * " );
        copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ") / 3.1415926535897932384626433832795028842" );
        break;
      case 12: // log
        result.append( "ln(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 13: // log10
        result.append( "log( 10, " );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 15: // pi
        result.append( "3.1415926535897932384626433832795028842" );
        break;
      case 17: // radians
        result.append( "(3.1415926535897932384626433832795028842 * " );
        copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ") / 180.0" );
        break;
      // A literal whole-number seed is evaluated at translation time into a constant from
      // java.util.Random. Any other seed, including a '?' that became ":n", falls back to the
      // expression abs(sin(seed)).
      case 18: // rand
        StringPuffer buf = new StringPuffer();
        copyArgument( fragment, buf, leftIndex, rightIndex );
        String seed = buf.toString().trim();
        try
        {
          long lseed = Long.parseLong( seed );
          Random rand = new Random( lseed );
          result.append( Double.toString( rand.nextDouble() ) );
        }
        catch ( Throwable t )
        {
          result.append( "abs(sin(" ).append( seed ).append( "))" );
        }
        break;
      case 24: // truncate
        result.append( "trunc(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 41: // char
        result.append( "chr(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      // insert(s, start, len, new) becomes replace(s, substr(s, start, len), new). The first
      // argument is copied once into buf but written twice, so a '?' in it gets one number that
      // appears in both places.
      case 44: // insert
        buf = new StringPuffer();
        index = copyArgument( fragment, buf, leftIndex, rightIndex );
        result.append( "replace( " );
        result.append( buf );
        result.append( ", substr( " );
        result.append( buf );
        result.append( ',' );
        index = copyArgument( fragment, result, index, rightIndex );
        result.append( ',' );
        index = copyArgument( fragment, result, index, rightIndex );
        result.append( ")," );
        copyArgument( fragment, result, index, rightIndex );
        result.append( ')' );
        break;
      case 45: // lcase
        result.append( "lower(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      // left(s, n) becomes substr(s, 1, abs(n)).
      case 46: // left
        result.append( "substr( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ",1, abs( " );
        copyArgument( fragment, result, index, rightIndex );
        result.append( " ) )" );
        break;
      // locate(search, s[, start]) becomes instr(s, search[, start]). The first argument is
      // buffered first, so '?' numbers follow the source order even though the output swaps the
      // two.
      case 48: // locate
        result.append( "instr(" );
        buf = new StringPuffer();
        index = copyArgument( fragment, buf, leftIndex, rightIndex );
        index = copyArgument( fragment, result, index, rightIndex );
        result.append( ',' );
        result.append( buf.toString() );
        if ( fragment[ index - 1 ] == ',' )
        {
          result.append( ',' );
        }
        copyArguments( fragment, result, index, rightIndex );
        result.append( ')' );
        break;
      case 50: // repeat
        // The count must parse as an integer while translating. Its absolute value is used, and
        // the string is expanded inline: repeat('a', 3) gives 'a'||'a'||'a'. A count of 0 gives
        // ''.
        buf = new StringPuffer();
        index = copyArgument( fragment, buf, leftIndex, rightIndex );
        StringPuffer counter = new StringPuffer();
        copyArgument( fragment, counter, index, rightIndex );
        // A '?' count has already turned into ":n" at this point, does not parse, and so raises
        // the error below.
        int number1;
        try
        {
          number1 = Math.abs( Integer.parseInt( counter.toString().trim() ) );
        }
        catch ( Throwable t )
        {
          throw OraDriver.factory.createSQLException( connection,
              "Cannot determine repeat value at runtime. <" + counter + ">" );
        }
        if ( number1 == 0 )
        {
          result.append( "''" );
        }
        for ( int i = 0; i < number1; i++ )
        {
          if ( i != 0 )
          {
            result.append( "||" );
          }
          result.append( buf );
        }
        break;
      // right(s, n) becomes substr(s, -abs(n)), taking the last n characters.
      case 52: // right
        result.append( "substr( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", -abs( " );
        copyArgument( fragment, result, index, rightIndex );
        result.append( " ) )" );
        break;
      // The count must be a literal integer. For example space(3) becomes the literal "'   '", and
      // a negative count uses its absolute value.
      case 55: // space
        buf = new StringPuffer();
        copyArgument( fragment, buf, leftIndex, rightIndex );
        String counter1 = buf.toString().trim();
        try
        {
          number1 = Math.abs( Integer.parseInt( counter1 ) );
        }
        catch ( Throwable t )
        {
          throw OraDriver.factory.createSQLException( connection,
              "Cannot determine count value at runtime. <" + counter1 + ">" );
        }
        result.append( '\'' );
        for ( int i = 0; i < number1; i++ )
        {
          result.append( ' ' );
        }
        result.append( '\'' );
        break;
      case 56: // substring
        result.append( "substr(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 57: // ucase
        result.append( "upper(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      // Time and Date
      case 70: // curdate
      case 71: // curtime
      case 80: // now
        // All three become sysdate, and their arguments are ignored. An empty "()" is still
        // required by the parenthesis checks above.
        result.append( "sysdate" );
        break;
      case 72: // dayname
      case 79: // monthname
        // The 'day' and 'month' formats pad names to a fixed width, so rtrim removes the trailing
        // blanks.
        result.append( "rtrim(to_char( " );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( function == 72 ? ", 'day' ))" : ", 'month' ))" );
        break;
      case 73: // dayofmonth
        // Each date-part function formats only its first argument with one format mask and turns
        // the text into a number. For example hour(col) becomes "to_number( to_char( col, 'hh24' )
        // )".
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'dd' ) )" );
        break;
      case 74: // dayofweek
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'd' ) )" );
        break;
      case 75: // dayofyear
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'ddd' ) )" );
        break;
      case 76: // hour
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'hh24' ) )" );
        break;
      case 77: // minute
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'mi' ) )" );
        break;
      case 78: // month
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'mm' ) )" );
        break;
      case 81: // quarter
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'q' ) )" );
        break;
      case 82: // second
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'ss' ) )" );
        break;
      case 85: // week
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'iw' ) )" );
        break;
      case 86: // year
        result.append( "to_number( to_char( " );
        index = copyArgument( fragment, result, leftIndex, rightIndex );
        result.append( ", 'yyyy' ) )" );
        break;
      // timestampadd(interval, count, ts) adds count to ts as a number of days. For example
      // SQL_TSI_HOUR, 6, col gives "col + ( 6 / 24 )". Month, quarter and year put count inside an
      // interval literal, so there count must be literal text.
      case 83: // timestampadd
        buf = new StringPuffer();
        index = copyArgument( fragment, buf, leftIndex, rightIndex );
        counter = new StringPuffer();
        index = copyArgument( fragment, counter, index, rightIndex );
        copyArgument( fragment, result, index, rightIndex );
        result.append( " + ( " );
        String interval = buf.toString().toLowerCase();
        if ( interval.equals( "sql_tsi_frac_second" ) )
        {
          result.append( counter ).append( " / 86400000 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_second" ) )
        {
          result.append( counter ).append( " / 86400 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_minute" ) )
        {
          result.append( counter ).append( " / 1440 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_hour" ) )
        {
          result.append( counter ).append( " / 24 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_day" ) )
        {
          result.append( counter ).append( " )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_week" ) )
        {
          result.append( counter ).append( " * 7 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_month" ) )
        {
          result.append( "interval '" ).append( counter ).append( "' month(9) )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_quarter" ) )
        {
          result.append( "(interval '" ).append( counter ).append( "' month(9)) * 3 )" );
          break;
        }
        else if ( interval.equals( "sql_tsi_year" ) )
        {
          result.append( "interval '" ).append( counter ).append( "' year(9) )" );
          break;
        }
        else
        {
          throw OraDriver.factory.createSQLException( connection,
              "Unknown interval. <" + buf + ">" );
        }

      // timestampdiff(interval, ts1, ts2) subtracts ts1 from ts2. Units of a day or less scale the
      // day difference, and the larger units use MONTHS_BETWEEN. For example SQL_TSI_HOUR gives
      // "TRUNC( (ts2-ts1)*24)", where the final ')' comes from after the chain.
      case 84: // timestampdiff
        buf = new StringPuffer();
        StringPuffer buf2 = new StringPuffer();
        counter = new StringPuffer();
        index = copyArgument( fragment, buf, leftIndex, rightIndex );
        index = copyArgument( fragment, buf2, index, rightIndex );
        copyArgument( fragment, counter, index, rightIndex );
        interval = buf.toString().toLowerCase();
        if ( interval.equals( "sql_tsi_frac_second" ) )
        {
          result.append( "TRUNC( (" ).append( counter ).append( '-' ).append( buf2 ).append( ')' );
          result.append( "*86400000" ); // milliseconds
        }
        else if ( interval.equals( "sql_tsi_second" ) )
        {
          result.append( "TRUNC( (" ).append( counter ).append( '-' ).append( buf2 ).append( ')' );
          result.append( "*86400" ); // seconds
        }
        else if ( interval.equals( "sql_tsi_minute" ) )
        {
          result.append( "TRUNC( (" ).append( counter ).append( '-' ).append( buf2 ).append( ')' );
          result.append( "*1440" ); // minutes
        }
        else if ( interval.equals( "sql_tsi_hour" ) )
        {
          result.append( "TRUNC( (" ).append( counter ).append( '-' ).append( buf2 ).append( ')' );
          result.append( "*24" ); // hours
        }
        else if ( interval.equals( "sql_tsi_day" ) )
        {
          result.append( "TRUNC( (" ).append( counter ).append( '-' ).append( buf2 ).append( ')' ); // days
        }
        else if ( interval.equals( "sql_tsi_week" ) )
        {
          result.append( "TRUNC(MONTHS_BETWEEN(" ).append( counter ).append( ',' ).append( buf2 ).append( ')' );
          result.append( "*31/7" ); // weeks
        }
        else if ( interval.equals( "sql_tsi_month" ) )
        {
          result.append( "TRUNC(MONTHS_BETWEEN(" ).append( counter ).append( ',' ).append( buf2 ).append( ')' );
        }
        else if ( interval.equals( "sql_tsi_quarter" ) )
        {
          result.append( "TRUNC(MONTHS_BETWEEN(" ).append( counter ).append( ',' ).append( buf2 ).append( ')' );
          result.append( "/3" ); // quarters
        }
        else if ( interval.equals( "sql_tsi_year" ) )
        {
          result.append( "TRUNC(MONTHS_BETWEEN(" ).append( counter ).append( ',' ).append( buf2 ).append( ')' ); // years
          result.append( "/12" );
        }
        else
        {
          throw OraDriver.factory.createSQLException( connection,
              "Unknown interval. <" + buf + ">" );
        }
        result.append( ')' );
        break;
      case 100: // database
        // Emits the connection's "service" property, or a fixed default, as a quoted string
        // literal.
        result.append( "'" + connection.properties.getProperty( "service", "orcl" ) + "'" );
        break;
      case 101: // ifnull
        result.append( "nvl(" );
        copyArguments( fragment, result, leftIndex, rightIndex );
        result.append( ')' );
        break;
      case 102: // user
        result.append( "user" );
        break;
      // convert(value, type): "check" holds the value and "value" holds the type name. The type is
      // lowercased and loses a leading "sql_". For example convert(?, SQL_INTEGER) becomes
      // "trunc(to_number(:1))".
      case 120: // convert
        StringPuffer check = new StringPuffer();
        StringPuffer value = new StringPuffer();
        index = copyArgument( fragment, check, leftIndex, rightIndex );
        index = copyArgument( fragment, value, index, rightIndex );
        String type = value.toString().toLowerCase().trim();
        if ( type.startsWith( "sql_" ) )
        {
          type = type.substring( 4 );
        }
        if ( type.equals( "bigint" )
            || type.equals( "bit" )
            || type.equals( "decimal" )
            || type.equals( "double" )
            || type.equals( "float" )
            || type.equals( "real" ) )
        {
          result.append( "to_number(" ).append( check ).append( ')' );
        }
        else if ( type.equals( "smallint" ) || type.equals( "tinyint" ) ||
            type.equals( "integer" ) )
        {
          result.append( "trunc(to_number(" ).append( check ).append( ')' ).append( ')' );
        }
        else if ( type.equals( "binary" )
            || type.equals( "varbinary" )
            || type.equals( "longvarbinary" ) )
        {
          result.append( "hextoraw(" ).append( check ).append( ')' );
        }
        else if ( type.equals( "char" )
            || type.equals( "varchar" )
            || type.equals( "longvarchar" ) )
        {
          result.append( "to_char(" ).append( check ).append( ')' );
        }
        else if ( type.equals( "date" ) )
        {
          result.append( "to_date(" ).append( check ).append( ",'yyyy-mm-dd')" );
        }
        else if ( type.equals( "time" ) )
        {
          result.append( "to_date(" ).append( check ).append( ",'hh24:mi:ss')" );
        }
        else if ( type.equals( "timestamp" ) )
        {
          result.append( "to_date(" ).append( check ).append( ",'yyyy-mm-dd hh24:mi:ss')" );
        }
        else
        {
          throw OraDriver.factory.createSQLException( connection,
              "Unknown SQL type: <" + type + ">." );
        }
        break;
      // Every code in FUNCTION_CODES has a case above, so this runs only if the table gains a code
      // without a matching case.
      default:
        throw OraDriver.factory.createSQLException( connection,
            "Unknown function number. <" + function + ">" );
    }
  }

  public int getParameterCount()
  {
    return paramCount;
  }

  /**
   * Maps a zero-based parameter index to its position among out parameters by counting the out
   * slots before it. With out flags [true, false, true], index 2 gives 1. An index at or past
   * paramCount gives the total number of out parameters.
   */
  final int toOutputIndex( int inoutParamIndex )
    throws SQLException
  {
    int out = 0;
    for ( int i = 0; i < paramCount; i++ )
    {
      if ( inoutParamIndex == i )
      {
        return out;
      }
      if ( params[ i ].out )
      {
        out++;
      }
    }
    return out;
  }

  /**
   * Fills every slot with fresh, unset state. The constructor calls it once params has its final
   * size.
   */
  final void initParams()
  {
    for ( int i = 0; i < paramCount; i++ )
    {
      params[ i ] = new CloneState();
    }
  }

  /**
   * Field mapping used throughout: index holds the bind type, start the length, end the
   * JDBC type, count the scale, in and out the direction.
   */
  final void setInParameter( int index, int bindType, Object value, int length, int jdbcType, int scale )
    throws SQLException
  {
    // The description is built only when logging is on, to save the string work otherwise. The
    // index is shown one-based, as the caller saw it.
    if ( connection.logger.isLoggingEnabled() )
    {
      String text = " in parameter( " + ( index + 1 )
          + ", " + bindType
          + ", " + length
          + ", " + jdbcType
          + ", " + scale + ", ";
      text += ( value == null
          ? "null )"
          : value.getClass().getName() + ( value
          == null ? "" : ", >" + value.toString() + "<" ) + " )" );
      connection.logger.log( connection, text );
    }
    // Both checks run before any field is written, so a bad index or length leaves the parameter
    // unchanged.
    CloneState info = getParam( index );
    checkLength( length );
    info.value = value;
    info.bindType = bindType;
    info.length = length;
    info.jdbcType = jdbcType;
    info.scale = scale;
    info.in = true;
  }

  /**
   * Replaces a slot directly, with no check against paramCount beyond the array bounds.
   */
  final void setParam( int index, CloneState state )
  {
    params[ index ] = state;
  }

  final void registerOutParameter( int index, int bindType, int jdbcType, int scale )
    throws SQLException
  {
    // A parameter already set as input keeps the bind type of its value. Only a pure output
    // parameter takes the bind type given here.
    CloneState info = getParam( index );
    if ( !info.in )
    {
      info.bindType = bindType;
    }
    info.jdbcType = jdbcType;
    info.scale = scale;
    info.out = true;
    // A cursor registers the parameter as in-out.
    if ( jdbcType == OraDriver.CURSOR ) // this type is also marked as in parameter
    {
      info.in = true;
    }
  }

  /**
   * A parameter counts as set once it is marked for input, output or both.
   */
  final boolean isUnset( int index )
    throws SQLException
  {
    CloneState p = getParam( index );
    if ( p.in || p.out )
    {
      return false;
    }
    return true;
  }

  /**
   * In batch mode every stored row is checked and the current params row is not. Otherwise only
   * the current row is checked.
   */
  final boolean needsConversion( boolean batch )
  {
    if ( batch )
    {
      int batchCount = getBatchCount();
      for ( int i = 0; i < batchCount; i++ )
      {
        if ( hasUnconvertedLobs( ( CloneState[] ) batches.elementAt( i ) ) )
        {
          return true;
        }
      }
      return false;
    }
    else
    {
      return hasUnconvertedLobs( params );
    }
  }

  /**
   * Reports a bind type of 13, 14 or 16 whose value is present but is not yet a LobHandle.
   */
  final boolean hasUnconvertedLobs( CloneState[] parms )
  {
    int sqlType;
    for ( int i = 0; i < paramCount; i++ )
    {
      CloneState info = parms[ i ];
      if ( ( ( sqlType = info.bindType ) == 13 || sqlType == 14 || sqlType == 16 )
          && info.value != null && !( info.value instanceof LobHandle ) )
      {
        return true;
      }
    }
    return false;
  }

  final boolean hasInParameters()
    throws SQLException
  {
    for ( int i = 0; i < paramCount; i++ )
    {
      if ( params[ i ].in )
      {
        return true;
      }
    }
    return false;
  }

  final boolean isIn( int index )
    throws SQLException
  {
    return getParam( index ).in;
  }

  /**
   * Checks the parameter index first and the batch index second, so a bad parameter index is
   * reported even when the batch index is also wrong.
   */
  final boolean isBatchIn( int index, int batchIndex )
    throws SQLException
  {
    getParam( index );
    checkBatchIndex( batchIndex );
    CloneState[] batch = ( CloneState[] ) batches.elementAt( batchIndex );
    return batch[ index ].in;
  }

  final int getBatchLength( int index, int batchIndex )
    throws SQLException
  {
    getParam( index );
    checkBatchIndex( batchIndex );
    CloneState[] batch = ( CloneState[] ) batches.elementAt( batchIndex );
    return batch[ index ].length;
  }

  final int getLength( int index )
    throws SQLException
  {
    return getParam( index ).length;
  }

  /**
   * With no batches this is the current row's length. Otherwise it is the largest length across
   * stored rows only. For example row lengths 3, 10 and 7 give 10.
   */
  final int getMaxLength( int index )
    throws SQLException
  {
    int batchCount = getBatchCount();
    if ( batchCount == 0 )
    {
      return getLength( index );
    }
    int maxLength = 0;
    for ( int i = 0; i < batchCount; i++ )
    {
      CloneState[] batch = ( CloneState[] ) batches.elementAt( i );
      maxLength = Math.max( maxLength, batch[ index ].length );
    }
    return maxLength;
  }

  final Object getBatchValue( int index, int batchIndex )
    throws SQLException
  {
    getParam( index );
    checkBatchIndex( batchIndex );
    CloneState[] batch = ( CloneState[] ) batches.elementAt( batchIndex );
    return batch[ index ].value;
  }

  /**
   * Does no range check. Callers should check with checkBatchIndex first.
   */
  final CloneState[] getBatch( int index )
  {
    return ( CloneState[] ) batches.elementAt( index );
  }

  final boolean isOut( int index )
    throws SQLException
  {
    final CloneState p = getParam( index );
    return p.out;
  }

  final void setDirection( int index, boolean in, boolean out )
    throws SQLException
  {
    CloneState p = getParam( index );
    p.in = in;
    p.out = out;
  }

  final Object getValue( int index )
    throws SQLException
  {
    CloneState p = getParam( index );
    return p.value;
  }

  /**
   * The public metadata methods take one-based indexes, as JDBC does, and subtract one before
   * looking up the slot.
   */
  public int getScale( int index )
    throws SQLException
  {
    CloneState p = getParam( index - 1 );
    return p.scale;
  }

  public String getParameterClassName( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return "java.lang.Object";
  }

  public String getParameterTypeName( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return "";
  }

  public int getParameterType( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return java.sql.Types.OTHER;
  }

  public int getPrecision( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return 0;
  }

  /**
   * The mode comes from the two direction flags. If neither is set, the mode is reported as
   * unknown.
   */
  public int getParameterMode( int index )
      throws SQLException
  {
    CloneState p = getParam( index - 1 );
    if ( p.in )
    {
      if ( p.out )
      {
        return ParameterMetaData.parameterModeInOut;
      }
      else
      {
        return ParameterMetaData.parameterModeIn;
      }
    }
    else
    {
      if ( p.out )
      {
        return ParameterMetaData.parameterModeOut;
      }
      else
      {
        return ParameterMetaData.parameterModeUnknown;
      }
    }
  }

  public int isNullable( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return ParameterMetaData.parameterNullableUnknown;
  }

  public boolean isSigned( int index )
      throws SQLException
  {
    getParam( index - 1 );
    return true;
  }

  public Object unwrap( Class iface )
      throws SQLException
  {
    if ( isWrapperFor( iface ) )
    {
      return this;
    }
    // Fails with SQLState "01000" when this object cannot serve as iface.
    throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName() + ".", "01000" );
  }

  public boolean isWrapperFor( Class iface )
  {
    return iface.isAssignableFrom( getClass() );
  }

  final int getType( int index )
    throws SQLException
  {
    CloneState p = getParam( index );
    return p.jdbcType;
  }

  /**
   * Here index means a position among out parameters, not among all of them. With out slots at 0
   * and 2, index 1 returns params[2].jdbcType. getParam checks the index only against paramCount,
   * and 0 comes back when there is no such out slot.
   */
  final int getOutputType( int index )
    throws SQLException
  {
    getParam( index );
    int out = -1;
    for ( int i = 0; i < paramCount; i++ )
    {
      if ( params[ i ].out )
      {
        out++;
      }
      if ( out == index )
      {
        return params[ i ].jdbcType;
      }
    }
    return 0;
  }

  final int getSqlType( int index )
    throws SQLException
  {
    // Only the low 16 bits of the stored bind type are returned.
    return ( ( getParam( index ) ).bindType & 0xFFFF );
  }

  final int getSqlTypeBase( int index )
    throws SQLException
  {
    int ret = ( getParam( index ) ).bindType;
    // When bit 0x10000 is set, the whole value is reduced to that bit alone. Otherwise the full
    // bind type is returned.
    if ( ( ret & 0x10000 ) == 65536 )
    {
      return 65536;
    }
    return ret;
  }

  final CloneState getParam( int index )
    throws SQLException
  {
    // The index is zero-based here, but the error message shows it one-based and uses SQLState
    // "07001".
    if ( index < 0 || index >= paramCount )
    {
      throw OraDriver.factory.createSQLException( "Invalid parameter index. <" + ( index + 1 )
          + ">", "07001" );
    }
    return params[ index ];
  }

  final void checkBatchIndex( int index )
    throws SQLException
  {
    if ( index < 0 || index >= getBatchCount() )
    {
      throw OraDriver.factory.createSQLException( connection, "Invalid batch index. <" + index
          + ">" );
    }
  }

  final void checkLength( int len )
    throws SQLException
  {
    // -1 is an unknown length: the JDBC 4 stream setters without length pass it.
    if ( len < -1 )
    {
      throw OraDriver.factory.createSQLException( connection, "Invalid negative length. <" + len
          + ">" );
    }
  }

  final void addBatch()
    throws SQLException
  {
    // Without parameters there is nothing to store, so no row is added.
    if ( paramCount == 0 )
    {
      return;
    }
    if ( batches == null )
    {
      batches = new Vector();
    }
    else if ( batches.size() > 0 )
    {
      // Before the row is stored, its bind types must agree with row 0. First a String, stream or
      // LOB mismatch may be promoted. Then a null current value takes row 0's type. If all earlier
      // values are null, the earlier rows take the new type instead. Otherwise a non-null value of
      // a different type fails.
      CloneState[] b0 = ( CloneState[] ) batches.elementAt( 0 );
      promoteBatchTypes();
      for ( int i = 0; i < paramCount; i++ )
      {
        if ( params[ i ].bindType != b0[ i ].bindType )
        {
          if ( params[ i ].value == null )
          {
            params[ i ].bindType = b0[ i ].bindType;
          }
          else
          {
            if ( b0[ i ].value != null )
            {
              throw OraDriver.factory.createSQLException( connection, "The data type of parameter "
                  + ( i + 1 ) + " was changed." );
            }
            // Rows 1 and later are checked and updated one by one. Row 0 changes only after all of
            // them pass, so row 0 stays the reference while they are checked.
            for ( int j = 1; j < batches.size(); j++ )
            {
              CloneState[] bi = ( CloneState[] ) batches.elementAt( j );
              if ( bi[ i ].value != null )
              {
                throw OraDriver.factory.createSQLException( connection, "The data type of parameter "
                    + ( i + 1 ) + " was changed." );
              }
              bi[ i ].bindType = params[ i ].bindType;
            }
            b0[ i ].bindType = params[ i ].bindType;
          }
        }
      }
    }
    // The current array itself becomes the stored row, and the setters get copies to work on, so
    // later changes do not reach stored rows.
    batches.addElement( params );
    CloneState[] params1 = new CloneState[ paramCount ];
    for ( int i = 0; i < paramCount; i++ )
    {
      params1[ i ] = params[ i ].copy();
    }
    params = params1;
  }

  private void promoteBatchTypes()
  {
    // Looks for the first parameter whose bind type changed between two of 12, 14, 5 and 16 while
    // the new value is non-null. Every row then moves to 14 or 12, depending on
    // connection.streamsToLob. Only that one parameter is promoted on each call.
    CloneState[] b0 = ( CloneState[] ) batches.elementAt( 0 );
    for ( int i = 0; i < paramCount; i++ )
    {
      int oldIndex = b0[ i ].bindType;
      int newIndex = params[ i ].bindType;
      if ( oldIndex != newIndex
          && params[ i ].value != null
          && ( oldIndex == 12
          || oldIndex == 14 || oldIndex == 5 || oldIndex == 16 )
          && ( newIndex == 12
          || newIndex == 14 || newIndex == 16 || newIndex == 5 ) )
      {
        promoteParamType( i, connection.streamsToLob ? 14 : 12 );
        return;
      }
    }
  }

  /**
   * Converts the slot in the current row and in every stored row, so all rows share the new bind
   * type.
   */
  private void promoteParamType( int index, int newIndex )
  {
    convertValue( newIndex, params[ index ] );
    for ( int i = 0; i < batches.size(); i++ )
    {
      CloneState[] bi = ( CloneState[] ) batches.elementAt( i );
      convertValue( newIndex, bi[ index ] );
    }
  }

  private static void convertValue( int newIndex, CloneState s )
  {
    switch ( newIndex )
    {
      case 12:
        // Case 12 falls through into case 14, but the value is already a StringReader by then. The
        // String check there fails, so a value is never converted twice.
        if ( s.value != null && s.value instanceof String )
        {
          String str = ( String ) s.value;
          s.value = new StringReader( str );
          s.length = str.length();
        }
      case 14:
        if ( s.value != null && s.value instanceof String )
        {
          try
          {
            String str = ( String ) s.value;
            // If creating the CLOB throws, the value stays a String, while its bind type is still
            // changed below.
            s.value = OraDriver.factory.createClob( new StringReader( str ), str.length() );
          }
          catch ( SQLException e )
          {
          }
        }
        break;
    }
    s.bindType = newIndex;
  }

  final void clearBatch()
    throws SQLException
  {
    if ( batches != null )
    {
      // Keeps the Vector for reuse and drops only the stored rows.
      batches.removeAllElements();
    }
  }

  final int getBatchCount()
  {
    if ( batches == null )
    {
      return 0;
    }
    return batches.size();
  }

  // FUNCTION CODES

  private static final Hashtable FUNCTION_CODES = new Hashtable();

  /**
   * Maps lowercase escape function names to the codes used by the switch in appendFunction. The
   * codes are grouped in ranges: numeric, string, time and date, system, and conversion.
   */
  static
  {
    // numeric
    FUNCTION_CODES.put( "abs", new Integer( 1 ) );
    FUNCTION_CODES.put( "acos", new Integer( 2 ) );
    FUNCTION_CODES.put( "asin", new Integer( 3 ) );
    FUNCTION_CODES.put( "atan", new Integer( 4 ) );
    FUNCTION_CODES.put( "atan2", new Integer( 5 ) );
    FUNCTION_CODES.put( "ceiling", new Integer( 6 ) );
    FUNCTION_CODES.put( "cos", new Integer( 7 ) );
    FUNCTION_CODES.put( "cot", new Integer( 8 ) );
    FUNCTION_CODES.put( "degrees", new Integer( 9 ) );
    FUNCTION_CODES.put( "exp", new Integer( 10 ) );
    FUNCTION_CODES.put( "floor", new Integer( 11 ) );
    FUNCTION_CODES.put( "log", new Integer( 12 ) );
    FUNCTION_CODES.put( "log10", new Integer( 13 ) );
    FUNCTION_CODES.put( "mod", new Integer( 14 ) );
    FUNCTION_CODES.put( "pi", new Integer( 15 ) );
    FUNCTION_CODES.put( "power", new Integer( 16 ) );
    FUNCTION_CODES.put( "radians", new Integer( 17 ) );
    FUNCTION_CODES.put( "rand", new Integer( 18 ) );
    FUNCTION_CODES.put( "round", new Integer( 19 ) );
    FUNCTION_CODES.put( "sign", new Integer( 20 ) );
    FUNCTION_CODES.put( "sin", new Integer( 21 ) );
    FUNCTION_CODES.put( "sqrt", new Integer( 22 ) );
    FUNCTION_CODES.put( "tan", new Integer( 23 ) );
    FUNCTION_CODES.put( "truncate", new Integer( 24 ) );
    // string
    FUNCTION_CODES.put( "ascii", new Integer( 40 ) );
    FUNCTION_CODES.put( "char", new Integer( 41 ) );
    FUNCTION_CODES.put( "concat", new Integer( 42 ) );
    FUNCTION_CODES.put( "insert", new Integer( 44 ) );
    FUNCTION_CODES.put( "lcase", new Integer( 45 ) );
    FUNCTION_CODES.put( "left", new Integer( 46 ) );
    FUNCTION_CODES.put( "length", new Integer( 47 ) );
    FUNCTION_CODES.put( "locate", new Integer( 48 ) );
    FUNCTION_CODES.put( "ltrim", new Integer( 49 ) );
    FUNCTION_CODES.put( "repeat", new Integer( 50 ) );
    FUNCTION_CODES.put( "replace", new Integer( 51 ) );
    FUNCTION_CODES.put( "right", new Integer( 52 ) );
    FUNCTION_CODES.put( "rtrim", new Integer( 53 ) );
    FUNCTION_CODES.put( "soundex", new Integer( 54 ) );
    FUNCTION_CODES.put( "space", new Integer( 55 ) );
    FUNCTION_CODES.put( "substring", new Integer( 56 ) );
    FUNCTION_CODES.put( "ucase", new Integer( 57 ) );
    // time and date
    FUNCTION_CODES.put( "curdate", new Integer( 70 ) );
    FUNCTION_CODES.put( "curtime", new Integer( 71 ) );
    FUNCTION_CODES.put( "dayname", new Integer( 72 ) );
    FUNCTION_CODES.put( "dayofmonth", new Integer( 73 ) );
    FUNCTION_CODES.put( "dayofweek", new Integer( 74 ) );
    FUNCTION_CODES.put( "dayofyear", new Integer( 75 ) );
    FUNCTION_CODES.put( "hour", new Integer( 76 ) );
    FUNCTION_CODES.put( "minute", new Integer( 77 ) );
    FUNCTION_CODES.put( "month", new Integer( 78 ) );
    FUNCTION_CODES.put( "monthname", new Integer( 79 ) );
    FUNCTION_CODES.put( "now", new Integer( 80 ) );
    FUNCTION_CODES.put( "quarter", new Integer( 81 ) );
    FUNCTION_CODES.put( "second", new Integer( 82 ) );
    FUNCTION_CODES.put( "timestampadd", new Integer( 83 ) );
    FUNCTION_CODES.put( "timestampdiff", new Integer( 84 ) );
    FUNCTION_CODES.put( "week", new Integer( 85 ) );
    FUNCTION_CODES.put( "year", new Integer( 86 ) );
    // system
    FUNCTION_CODES.put( "database", new Integer( 100 ) );
    FUNCTION_CODES.put( "ifnull", new Integer( 101 ) );
    FUNCTION_CODES.put( "user", new Integer( 102 ) );
    // conversion
    FUNCTION_CODES.put( "convert", new Integer( 120 ) );
  }
}
