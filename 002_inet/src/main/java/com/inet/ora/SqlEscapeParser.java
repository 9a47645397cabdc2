/*
 * Translates a JDBC SQL string into Oracle SQL and keeps the bind parameters that are set for it.
 * The constructor scans the text once. It hands each brace escape to parseEscape, which dispatches
 * to the append helpers, and it rewrites each unquoted '?' as a numbered bind ":n" while counting
 * parameters. That count then sizes two parallel arrays: one holds values, the other holds int[7]
 * descriptors (index, SQL type, length, scale, precision, out flag, in flag). setParameter fills
 * both arrays and the getters read them. addBatch copies both arrays into the batches vector as a
 * value/info pair, which the batch getters read back by zero-based batch index.
 */
package com.inet.ora;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class for parsing of JDBC escape sequences.
 */
public class SqlEscapeParser {

  /* ###########################################################################
   * ###                                                                     ###
   * ###     Variables                                                       ###
   * ###                                                                     ###
   * ########################################################################### */

    /** Original unchanged sql command */
    String originalSql = null;
    /** processedSql a Sql statement Current sql command with parsed escapes */
    String processedSql = null;
    /** Current connection to host (to get version information and properties) */
    OraConnection connection = null;
    /** Number of parameter markup '?' <br> */
    int parameterCount;
    /** Number of current statement */
    int statementId;
    /** Current values */
    Object[ ] paramValues = null;
    /** Current parameter information */
    Object[ ] paramInfo = null;
    /** Stored batch sets: slot index = push (insert) order, values = first parameter values, second parameter information */
    Vector batches = new Vector();

  /* ###########################################################################
   * ###                                                                     ###
   * ###     Static Parts                                                    ###
   * ###                                                                     ###
   * ########################################################################### */

  /* ---------------------------------------------------------------------------
   * ---     Final static parts                                              ---
   * --------------------------------------------------------------------------- */

    /** Used Characters */
    final private static char [ ] WHERE_CHARS = { 'w', 'h', 'e', 'r', 'e' };
    /**
     * Both arrays are five characters long, so parseEscape can overwrite a found "where" with "
     * and " in place without shifting the rest of the command.
     */
    final private static char [ ] AND_CHARS = { ' ', 'a', 'n', 'd', ' ' };

  /* ---------------------------------------------------------------------------
   * ---     Static parts                                                    ---
   * --------------------------------------------------------------------------- */

    /** Hashtable with function numbers */
    private static final Hashtable FUNCTION_CODES = new Hashtable( );

  /* ---------------------------------------------------------------------------
   * ---     static initializer                                              ----
   * --------------------------------------------------------------------------- */

    static{

        // numeric functions
        FUNCTION_CODES.put( "abs",        new Integer(  1 ) );
        // Codes are grouped by range: 1-24 numeric, 40-57 string, 70-86 time and date, 100-102
        // system, 120 convert. Keys are lowercase, and appendFunction lowercases the escape's
        // function name before the lookup, so matching ignores case. Each code needs a matching
        // case in appendFunction's switch, or the lookup succeeds but the default branch raises an
        // SQLException.
        FUNCTION_CODES.put( "acos",       new Integer(  2 ) );
        FUNCTION_CODES.put( "asin",       new Integer(  3 ) );
        FUNCTION_CODES.put( "atan",       new Integer(  4 ) );
        FUNCTION_CODES.put( "atan2",      new Integer(  5 ) );
        FUNCTION_CODES.put( "ceiling",    new Integer(  6 ) );
        FUNCTION_CODES.put( "cos",        new Integer(  7 ) );
        FUNCTION_CODES.put( "cot",        new Integer(  8 ) );
        FUNCTION_CODES.put( "degrees",    new Integer(  9 ) );
        FUNCTION_CODES.put( "exp",        new Integer( 10 ) );
        FUNCTION_CODES.put( "floor",      new Integer( 11 ) );
        FUNCTION_CODES.put( "log",        new Integer( 12 ) );
        FUNCTION_CODES.put( "log10",      new Integer( 13 ) );
        FUNCTION_CODES.put( "mod" ,       new Integer( 14 ) );
        FUNCTION_CODES.put( "pi"  ,       new Integer( 15 ) );
        FUNCTION_CODES.put( "power",      new Integer( 16 ) );
        FUNCTION_CODES.put( "radians",    new Integer( 17 ) );
        FUNCTION_CODES.put( "rand"  ,     new Integer( 18 ) );
        FUNCTION_CODES.put( "round" ,     new Integer( 19 ) );
        FUNCTION_CODES.put( "sign"  ,     new Integer( 20 ) );
        FUNCTION_CODES.put( "sin"  ,      new Integer( 21 ) );
        FUNCTION_CODES.put( "sqrt"  ,     new Integer( 22 ) );
        FUNCTION_CODES.put( "tan" ,       new Integer( 23 ) );
        FUNCTION_CODES.put( "truncate",   new Integer( 24 ) );

        // string functions
        FUNCTION_CODES.put( "ascii"       , new Integer( 40 ) );
        FUNCTION_CODES.put( "char"        , new Integer( 41 ) );
        FUNCTION_CODES.put( "concat"      , new Integer( 42 ) );
        FUNCTION_CODES.put( "insert"      , new Integer( 44 ) );
        FUNCTION_CODES.put( "lcase"       , new Integer( 45 ) );
        FUNCTION_CODES.put( "left"        , new Integer( 46 ) );
        FUNCTION_CODES.put( "length"      , new Integer( 47 ) );
        FUNCTION_CODES.put( "locate"      , new Integer( 48 ) );
        FUNCTION_CODES.put( "ltrim"       , new Integer( 49 ) );
        FUNCTION_CODES.put( "repeat"      , new Integer( 50 ) );
        FUNCTION_CODES.put( "replace"     , new Integer( 51 ) );
        FUNCTION_CODES.put( "right"       , new Integer( 52 ) );
        FUNCTION_CODES.put( "rtrim"       , new Integer( 53 ) );
        FUNCTION_CODES.put( "soundex"     , new Integer( 54 ) );
        FUNCTION_CODES.put( "space"       , new Integer( 55 ) );
        FUNCTION_CODES.put( "substring"   , new Integer( 56 ) );
        FUNCTION_CODES.put( "ucase"       , new Integer( 57 ) );

        // time-and-date functions
        FUNCTION_CODES.put( "curdate",        new Integer( 70 ) );
        FUNCTION_CODES.put( "curtime",        new Integer( 71 ) );
        FUNCTION_CODES.put( "dayname",        new Integer( 72 ) );
        FUNCTION_CODES.put( "dayofmonth",     new Integer( 73 ) );
        FUNCTION_CODES.put( "dayofweek",      new Integer( 74 ) );
        FUNCTION_CODES.put( "dayofyear",      new Integer( 75 ) );
        FUNCTION_CODES.put( "hour",           new Integer( 76 ) );
        FUNCTION_CODES.put( "minute",         new Integer( 77 ) );
        FUNCTION_CODES.put( "month",          new Integer( 78 ) );
        FUNCTION_CODES.put( "monthname",      new Integer( 79 ) );
        FUNCTION_CODES.put( "now",            new Integer( 80 ) );
        FUNCTION_CODES.put( "quarter",        new Integer( 81 ) );
        FUNCTION_CODES.put( "second",         new Integer( 82 ) );
        FUNCTION_CODES.put( "timestampadd",   new Integer( 83 ) );
        FUNCTION_CODES.put( "week",           new Integer( 85 ) );
        FUNCTION_CODES.put( "year",           new Integer( 86 ) );

        // systm functions
        FUNCTION_CODES.put( "database",       new Integer(100 ) );
        // ifnull has no Oracle function of that name; appendFunction emits it as nvl with all
        // arguments.
        FUNCTION_CODES.put( "ifnull",         new Integer(101 ) );
        FUNCTION_CODES.put( "user",           new Integer(102 ) );

        // convert
        FUNCTION_CODES.put( "convert",        new Integer(120 ) );

    }

  /* ###########################################################################
   * ###                                                                     ###
   * ###     Constructor and SQL escape parsing                              ###
   * ###                                                                     ###
   * ########################################################################### */

    /** Constructs a parser that can extract Parameter information.
     *
     *  Escape sequences in curly braces are translated to oracle syntax and
     *  every '?' parameter markup is replaced by a numbered bind variable.
     */
    SqlEscapeParser( OraConnection con, String cmd, int statementId )
        throws SQLException
    {
        // save input values
        originalSql = cmd;
        // originalSql keeps the caller's text. Everything below works on a char array copy of it.
        connection = con;
        this.statementId = statementId;

        // parse escape
        StringBuffer STRBUF = new StringBuffer( );
        // toCharArray returns a fresh array, so the in-place "where" rewrite done for outer joins
        // changes only this array and never originalSql.
        char[ ] sql = cmd.toCharArray( );
        // quote holds the opening quote character while inside a literal and zero outside it.
        // Braces, colons and '?' inside a literal are copied unchanged.
        char quote = (char) 0;
        for( int ii = 0; ii < sql.length; ii++ ){

            char ch = sql[ ii ];
            switch( ch ){

            case '{':
                // Outside a literal, parseEscape starts just after the brace and returns the index
                // of the matching '}'. The continue plus the loop increment resume after that
                // brace, so neither brace is ever copied.
                if( quote == (char) 0 ){
                    // first check whether there is already some written character to separate "{fn"  from previous
                    if( STRBUF.length( ) > 0 ){
                        // The separating blank keeps, for example, "from{oj ...}" from running the
                        // preceding word into the translated text.
                        STRBUF.append( ' ' );
                    }
                    ii = parseEscape( sql, STRBUF, ii+1 );
                    continue;
                }
                break;

            case '}':
                if( quote == (char) 0 ){
                    // A closing brace outside a literal that was not consumed by parseEscape has
                    // no opening partner.
                    throw OraDriver.createSqlException( "Right parenthesis } without left parenthesis. <"+new String( sql )+'>' );
                }
                break;

            case ':':
                if( quote == (char) 0 ){
                   // An existing numbered bind such as ":1" is counted but copied unchanged. For
                   // "a = :1 and b = ?" the colon raises the count to 1, so the '?' becomes ":2".
                   if( ii < sql.length-1 ){
                        if( Character.isDigit( sql[ii+1] ) ){
                            //Parameter
                            parameterCount++;
                        }
                    }
                }
                break;

            case '?':
                if( quote == (char)0 ){
                    // Each unquoted '?' becomes ':' plus the incremented count, so the first
                    // marker is ":1". The continue skips appending the '?' itself.
                    STRBUF.append( ':' );
                    parameterCount++;
                    STRBUF.append( parameterCount );
                    continue;
                }
                break;

            case '\"':
            case '\'':
                if( quote == (char) 0 ){
                    // Only the same character closes a literal, so a double quote inside a
                    // single-quoted string does not end it. A doubled quote closes and reopens,
                    // leaving the state unchanged.
                    quote = ch;
                } else if( quote == ch ){
                    quote = (char) 0;
                }
                break;
            }
            STRBUF.append( ch );
        }
        // initialize values
        processedSql = STRBUF.toString( );

        //store min necessary information to param information
        paramValues = new Object[ parameterCount ];
        // The arrays are sized only after the scan, because escapes (calls, functions) also raise
        // parameterCount through the helpers.
        paramInfo = new Object[ parameterCount ];
        // Every slot starts empty, so isFree is true until setParameter touches it.
        initParameters( );
    }

  /* ---------------------------------------------------------------------------
   * ---     Static methods                                                  ---
   * --------------------------------------------------------------------------- */

    /**
     * Parse an escape sequence for the command.
     * @param chars  Statement Command.
     * @param buf    Char Buffer.
     * @param pos    Current parse position inside of command.
     * @return the next position of the command after the end of escape
     * @throws SQLException
     */
    private int parseEscape( char[ ] chars, StringBuffer buf, int pos )
            throws SQLException
    {

        // get token start position
        while( pos < chars.length && chars[pos] == ' ' ){
            // Blanks between '{' and the keyword are skipped.
            pos++;
        }
        // Fewer than two characters left after the blanks cannot hold a keyword and the closing
        // brace.
        if( pos+1 >= chars.length ){
            throw OraDriver.createSqlException( "No valid token found in escape sequence. <"+new String( chars )+'>' );
        }

        // special for oracle callproc( )
        boolean retVal = false;
        // "{? = call proc(?)}" form: the leading '?' marks a return value. The parser skips to
        // '=', steps past it and its blanks, and sets retVal. This '?' is not counted here;
        // appendCall numbers it.
        if( chars[pos] == '?' ){

            // forward to '='
            while( pos < chars.length-1 && chars[pos] != '=' ){
                pos++;
            }
            pos++;

            // get start position
            while( pos < chars.length && chars[pos] == ' ' ){
                pos++;
            }

            // is value
            retVal = true;
        }

        // get token
        int tokenStart = pos;
        // The keyword runs up to the next blank, e.g. "fn" in "{fn abs(?)}" or "d" in "{d
        // '2000-01-31'}". The loop stops one before the end, so the last character never joins the
        // keyword.
        while( pos < chars.length-1 && chars[pos] != ' ' ){
            pos++;
        }
        String token = new String( chars, tokenStart, pos-tokenStart );

        // get call argument or function argument
        int cmdStart = pos+1;
        char quote = (char) 0;
        // parentheseCount counts nested unquoted '{' so that their '}' does not end this escape.
        // The nested text stays inside the body handed to the helper.
        int parentheseCount = 0;
        while( pos < chars.length ){
            switch( chars[pos] ){

            case '}':
                if( quote == (char) 0 ){
                    // found closing brace
                    if( parentheseCount > 0 ){
                        parentheseCount--;
                    } else {
                        //end of command found
                        int cmdLength = pos-cmdStart;
                        // Keywords are compared ignoring case, so "{CALL ...}" and "{Fn ...}" are
                        // accepted.
                        if( token.equalsIgnoreCase( "call" ) || token.equalsIgnoreCase( "?" ) ){
                            appendCall( chars, buf, cmdStart, cmdLength, retVal );
                        } else if( token.equalsIgnoreCase( "fn" ) ){
                            appendFunction( chars, buf, cmdStart, cmdLength );
                        } else if( token.equalsIgnoreCase( "t" ) ){
                            appendTime( chars, buf, cmdStart, cmdLength );
                        } else if( token.equalsIgnoreCase( "d" ) ){
                            appendDate( chars, buf, cmdStart, cmdLength );
                        } else if( token.equalsIgnoreCase( "ts" ) ){
                            appendTimestamp( chars, buf, cmdStart, cmdLength );
                        } else if( token.equalsIgnoreCase( "oj" ) ){
                            appendOuterJoin( chars, buf, cmdStart, cmdLength );
                            // the outer join must be appended with an where clause. Check if a where caluse
                            // is found in the command after '}'
                            int wherePos = OraConnection.indexOf( chars, WHERE_CHARS, pos, chars.length );
                            if( wherePos > 0 ){
                                // replace the "where" with an " and "
                                System.arraycopy( AND_CHARS, 0, chars, wherePos, AND_CHARS.length );
                            }
                        } else if( token.equalsIgnoreCase( "escape" ) ){
                            appendRaw( chars, buf, cmdStart, cmdLength );
                        } else {
                            throw OraDriver.createSqlException( "Unknown token in escape sequence. <"+token+"> in <"+new String( chars )+'>' );
                        }
                        // The returned index points at the closing '}'. The constructor's loop
                        // increment moves past it.
                        return pos;
                    }
                }
                break;

            case '{':
                if( quote == (char) 0 ){
                    parentheseCount++;
                }
                break;

            case '\"':
            case '\'':
                if( quote == (char) 0 ){
                    quote = chars[ pos ];
                } else if( quote == chars[pos] ){
                    quote = (char) 0;
                }
                break;
            }
            pos++;
        }
        // Reaching the end of the command means the escape's outermost brace was never closed.
        throw OraDriver.createSqlException( "No right parenthesis } in escape sequense. <"+new String( chars )+'>' );
    }

    /**
     * Outer joins in oracle are not supported for more than two tables.
     */
    private static void appendOuterJoin( char[ ] exp, StringBuffer sb, int pos, int len )
            throws SQLException
    {
        // String Syntax:
        //      fromClause joinOuter
        //      joinOuter ::= { oj joinExpression}
        //      joinExpression   ::= tableName LEFTOUTERJoin { tableName | joinExpression} ON searchCondition
        //      joinExpression   ::= tableName RIGHTOUTERJoin { tableName | joinExpression} ON searchCondition

        String expS = new String( exp, pos, len );

        // '=' is a delimiter, so "a.x=b.x" yields two criterion tokens. The condition is therefore
        // read as a single equality.
        StringTokenizer sts = new StringTokenizer( expS, " \t\n\r=" );
        int toks = sts.countTokens( );

        // The smallest accepted form is "t1 inner join t2 on c1 c2" (7 tokens). The largest is "t1
        // a1 left outer join t2 a2 on c1 c2" (10 tokens).
        if( toks >= 7 && toks <= 10 ){

            String toksS[ ] = new String[ toks ];
            for( int ii = 0; ii < toks; ii++ ){
                toksS[ii] = sts.nextToken( );
            }


            // find join
            int ii = 2;
            // JOIN must be the third, fourth or fifth token. Failing at index 4 raises the error
            // before the loop would move past the allowed range.
            while( ii < 5 && !"join".equalsIgnoreCase( toksS[ii] ) ){
                if( ii == 4 ){
                    throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword JOIN not found." );
                }
                ii++;
            }

            // now ii-1 represent number to "outer" or "inner"
            boolean inner = false;
            boolean left = true;
            boolean alias1;
            // The token before JOIN picks the join kind. OUTER additionally needs LEFT or RIGHT
            // two tokens before JOIN.
            if( "OUTER".equalsIgnoreCase( toksS[ii-1] ) ){
                if( "LEFT".equalsIgnoreCase( toksS[ii-2] ) ){
                    left = true;
                } else if( "RIGHT".equalsIgnoreCase( toksS[ii-2] ) ){
                    left = false;
                } else {
                    throw OraDriver.createSqlException( "Invalid oj escape syntax near "+toksS[ii-2]+"." );
                }
                if( ii < 3 ){
                    throw OraDriver.createSqlException( "Invalid oj escape syntax. To few token before OUTER JOIN. <"+expS+'>' );
                }
                // For an outer join, JOIN at index 4 leaves two tokens for the first table ("t1 a1
                // left outer join"), so the first table carries an alias.
                alias1 = ii > 3;
            } else if( "INNER".equalsIgnoreCase( toksS[ii-1] ) ){
                inner = true;
                if( ii > 3 ){
                    throw OraDriver.createSqlException( "Invalid oj escape syntax. To many token before INNER JOIN. <"+expS+'>' );
                }
                // For an inner join, JOIN at index 3 means "t1 a1 inner join", so the first table
                // carries an alias.
                alias1 = ii > 2;
            } else {
                throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword OUTER or INNER is missing. <"+expS+'>' );
            }

            // the first table (with optional alias) starts at token 0
            int first = 0;
            // The first table, with its alias when present, is joined by one blank, e.g. "emp e".
            String tab1 = alias1 ? ( toksS[ first++ ] + " "+toksS[ first++ ] ) : toksS[ first++ ];

            // the second table (with optional alias) follows the JOIN keyword
            int spos = ii+1;
            // If the token after the second table name is not ON, it is taken as an alias, and ON
            // must then follow it.
            boolean alias2 = !"ON".equalsIgnoreCase( toksS[ spos+1 ] );
            if( alias2 && !"ON".equalsIgnoreCase( toksS[ spos+2 ] ) ){
                throw OraDriver.createSqlException( "Invalid oj escape syntax. Keyword ON is missing." );
            }
            String tab2 = alias2 ? ( toksS[ spos++ ] + " "+toksS[ spos++ ] ) : toksS[ spos++ ];

            // This step only moves past the ON keyword. The next two tokens are the two sides of
            // the equality.
            String on = toksS[ spos++ ];
            String crit1 = toksS[ spos++ ];
            String crit2 = toksS[ spos++ ];

            // for outer joins the left or right criterion gets the oracle outer join marker
            sb.append( tab1 ).append( ',' );
            sb.append( tab2 ).append( ' ' );
            sb.append( " where (" ).append( crit1 );
            if( !inner && !left ){
                sb.append( "(+)" );
            }
            sb.append( '=' ).append( crit2 );
            if( !inner && left ){
                sb.append( "(+)" );
            }
            sb.append( ')' );

        } else {
            throw OraDriver.createSqlException( "Invalid oj escape syntax. <"+expS+'>' );
        }
    }

    /** Append an command token and resolve the parameter. */
    private void appendCall( char[ ] chars, StringBuffer buf, int pos, int len, boolean retVal )
            throws SQLException
    {

        // The call becomes a PL/SQL block. "{call p(?, ?)}" gives "begin p(:1, :2); end;" when no
        // markers came before it.
        buf.append( "begin " );
        if( retVal ){
            // The return value gets the next number before any argument, so "{? = call f(?)}" on a
            // fresh statement gives "begin :1 := f(:2); end;".
            buf.append( ':' ).append( ++this.parameterCount ).append( " := " );
        }

        char quote = (char) 0;
        for( int ii = pos; ii < pos+len; ii++ ){
            char ch = chars[ ii ];
            switch( ch ){

            case '?':
                if( quote == (char) 0 ){
                    // Numbering continues from the statement-wide counter, so markers before,
                    // inside and after the call stay sequential.
                    parameterCount++;
                    buf.append( ':' ).append( parameterCount );
                    continue;
                }
                break;

            case '\"':
            case '\'':
                if( quote == (char) 0 ){
                    quote = ch;
                } else if( quote == ch ){
                    quote = (char) 0;
                }
                break;
            }
            buf.append( ch );
        }
        buf.append( "; end;" );
    }

    /** Append an raw statement token. */
    private static void appendRaw( char[ ] chars, StringBuffer buf, int pos, int len )
            throws SQLException
    {
        // The body of an "escape" keyword is copied verbatim, e.g. "'!'" from "{escape '!'}".
        buf.append( chars, pos, len );
    }

    /** Append an time statement token. */
    private static void appendTime( char[ ] chars, StringBuffer buf, int pos, int len ){
        // The body already includes its quotes, so "{t '12:30:00'}" gives
        // "to_date('12:30:00','hh24:mi:ss')".
        buf.append( "to_date(" ).append( chars, pos, len ).append( ",'hh24:mi:ss')" );
    }

    /** Append an date statement token. */
    private static void appendDate( char[ ] chars, StringBuffer buf, int pos, int len ){
        // "{d '2000-01-31'}" gives "to_date('2000-01-31','yyyy-mm-dd')".
        buf.append( "to_date(" ).append( chars, pos, len ).append( ",'yyyy-mm-dd')" );
    }

    /** Append an timestamp statement token. */
    private void appendTimestamp( char[ ] chars, StringBuffer buf, int pos, int len ){

        if( connection.majorVersion >= 6 ){
            // From major version 6 on, the quoted body becomes an ANSI timestamp literal, e.g.
            // "TIMESTAMP '2000-01-31 12:00:00.5'".
            buf.append( "TIMESTAMP " ).append( chars, pos, len );
        } else {

            // older servers get a date; fractional seconds are cut off
            int ii = pos;
            while( ii < chars.length && chars[ii] != '.' ){
                ii++;
            }

            buf.append( "to_date(" );
            // If a '.' lies inside the body, the text is cut there and the closing quote is
            // supplied here. "'2000-01-31 12:00:00.5'" gives "to_date('2000-01-31
            // 12:00:00','yyyy-mm-dd hh24:mi:ss')". Without a '.', the body keeps its own closing
            // quote.
            if( ii < pos+len ){
                buf.append( chars, pos, ii-pos ).append( "','yyyy-mm-dd hh24:mi:ss')" );
            } else {
                buf.append( chars, pos, len ).append( ",'yyyy-mm-dd hh24:mi:ss')" );
            }
        }
    }

    /**
     * Append a single token from the input character array to the output string
     * buffer and translate a parameter from the escape syntax to the oracle
     * driver syntax.
     * @return the next position of the next token
     */
    private int appendArgument( char[ ] chars, StringBuffer buf, int pos, int len ){

        // len is an end index, not a length; the loop runs while pos < len. The method copies one
        // argument and returns at a top-level ',' (comma consumed, not copied), at an unmatched
        // ')' (its index is returned, nothing copied), or at len.
        char quote = (char) 0;
        int braceCount = 0;
        while( pos < len ){
            char ch = chars[ pos ];
            switch( ch ){

            case '?':
                if( quote == (char) 0 ){
                    // Markers inside function arguments join the statement-wide numbering.
                    parameterCount++;
                    buf.append( ':' ).append( parameterCount );
                    pos++;
                    continue;
                }
                break;

            case '(':
                if( quote == (char) 0 ){
                    // braceCount lets a ')' that closes a nested call, as in "abs(floor(x))", be
                    // copied rather than end the argument.
                    braceCount++;
                }
                break;

            case ')':
                if( quote == (char) 0 ){
                    if( braceCount == 0 ){
                        return pos;
                    }
                    braceCount--;
                }
                break;

            case ',':
                if( quote == (char) 0 ){
                    return pos+1;
                }
                break;

            case '\"':
            case '\'':
                if( quote == (char) 0 ){
                    quote = ch;
                } else if( quote == ch ){
                    quote = (char) 0;
                }
                break;
            }
            buf.append( ch );
            pos++;
        }
        return pos;
    }

    /** Append all comma separated arguments up to the end index len (exclusive). */
    private void appendArguments( char[ ] chars, StringBuffer buf, int pos, int len ){
        // The comma consumed by appendArgument is re-emitted before each further argument. For
        // "mod(?, 3)" the first call writes ":1" and stops after the comma. The loop then writes
        // ',' and " 3", giving "mod(:1, 3)".
        pos = appendArgument( chars, buf, pos, len );
        while( pos < len && chars[ pos ] != ')' ){
            buf.append( ',' );
            pos = appendArgument( chars, buf, pos, len );
        }
    }

    /** Append an function statement token. */
    private void appendFunction( char[ ] chars, StringBuffer buf, int pos, int len )
            throws SQLException
    {

        // find the brase we assume the function name without spaces
        int endFunctionName = pos;
        // The function name ends at the first blank or '('. It is lowercased for the lookup and
        // for the cases that emit it unchanged.
        while( endFunctionName < pos+len && chars[endFunctionName] != ' ' && chars[endFunctionName] != '(' ){
            endFunctionName++;
        }

        // get function number
        String functionText = new String( chars, pos, endFunctionName-pos ).toLowerCase( );
        Number functionNumber = (Number) FUNCTION_CODES.get( functionText );

        if( functionNumber == null ){
            throw OraDriver.createSqlException( "Function in escape sequence is not supported. <"+new String(
                    chars, pos, len )+'>' );
        }

        // check for braces
        int function = functionNumber.intValue( );

        // check the left brace
        int funp0 = pos;
        while( funp0 < pos+len && chars[funp0] != '(' ){
            funp0++;
        }
        // The test uses the index of '(' before the post-increment. funp0 then points at the first
        // character of the argument list.
        if( funp0++ >= pos+len ){
            throw OraDriver.createSqlException( "Missing left parenthesis in function. <"+new String( chars, pos, len )+'>' );
        }

        // check the right brace
        int funp1 = pos+len-1;
        while( funp1 >= pos && chars[funp1] != ')' ){
            funp1--;
        }
        if( funp1 < pos ){
            throw OraDriver.createSqlException( "Missing right parenthesis in function. <"+new String( chars, pos, len )+'>' );
        }

        // missing braces
        if( funp0 > funp1 ){
            throw OraDriver.createSqlException( "Braces are not properly set. <"+new String( chars, pos, len )+'>' );
        }

        // get function
        switch( function ){

        // ----------- number functions -----------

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
            // These functions have the same name in Oracle, so only the argument markers are
            // renumbered.
            buf.append( functionText );
            buf.append( '(' );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 6: // ceiling
            // The escape name differs from the Oracle name; only the first argument is written.
            buf.append( "ceil(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 8: // cot
            // cot(x) is expressed as 1.0 / tan(x).
            buf.append( "1.0 / tan(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 9: // degrees
            // rad to degrees
            buf.append( "(180.0 * " );
            appendArgument( chars, buf, funp0, funp1 );
            // degrees(x) becomes (180.0 * x) / pi, with pi written as a decimal literal.
            buf.append( ") / 3.1415926535897932384626433832795028842" );
            break;

        case 12: // log
            // The escape's natural logarithm maps to ln.
            buf.append( "ln(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 13: // log10
            // Oracle's log takes the base first, so log10(x) becomes "log( 10, x)".
            buf.append( "log( 10, " );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 15: // pi
            buf.append( "3.1415926535897932384626433832795028842" );
            break;

        case 17: // radians
            // degrees to rad
            buf.append( "(3.1415926535897932384626433832795028842 * " );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ") / 180.0" );
            break;

        case 18: // rand
            // use a random for a fix saed value
            StringBuffer seedBuff = new StringBuffer( );
            // The seed is resolved at translation time. It must be an integer literal; a bind
            // marker or expression fails parseLong and raises an SQLException. The SQL receives
            // the constant first double of java.util.Random for that seed, so a given seed always
            // yields the same value.
            appendArgument( chars, seedBuff, funp0, funp1 );
            String seedStr = seedBuff.toString( ).trim( );
            long seedValue;
            try{
                seedValue = Long.parseLong( seedStr );
            } catch( Throwable ex ){
                throw OraDriver.createSqlException( "Cannot determine seed value at runtime. <"+seedStr+">" );
            }
            buf.append( Double.toString( new Random( seedValue ).nextDouble( ) ) );
            break;

        case 24: // truncate
            // truncate keeps all of its arguments under Oracle's name trunc.
            buf.append( "trunc(" );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        // ----------- string functions -----------

        case 40: // ascii
            buf.append( "ascii(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 41: // char
            // The escape's char function maps to chr.
            buf.append( "chr(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 42: // concat
            buf.append( functionText );
            buf.append( '(' );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 44: // insert
            StringBuffer stringBuffer = new StringBuffer( );
            funp0 = appendArgument( chars, stringBuffer, funp0, funp1 );
            buf.append( "replace( " ).append( stringBuffer ); //replace string1
            buf.append( ", substr( " ).append( stringBuffer ); //replace string1
            buf.append( ',' );
            // insert(s1, start, length, s2) becomes replace(s1, substr(s1, start, length), s2). s1
            // is buffered once and written twice, so a marker in it appears twice under one
            // number. "insert('abcdef', 2, 3, 'X')" gives "replace( 'abcdef', substr( 'abcdef', 2,
            // 3), 'X')".
            funp0 = appendArgument( chars, buf, funp0, funp1 ); //for replace string1
            buf.append( ',' );
            funp0 = appendArgument( chars, buf, funp0, funp1 ); //for replace string2
            buf.append( ")," );
            appendArgument( chars, buf, funp0, funp1 ); //string1
            buf.append( ')' );
            break;

        case 45: // lcase
            buf.append( "lower(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 46: // left
            buf.append( "substr( " );
            funp0 = appendArgument( chars, buf, funp0, funp1 );
            // left(s, n) becomes substr(s, 1, abs(n)), taking the first abs(n) characters.
            buf.append( ", 1, abs( " );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( " ) )" );
            break;

        case 47: // length
            buf.append( functionText );
            buf.append( '(' );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 48: // locate
            buf.append( "instr(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 49: // ltrim
            buf.append( functionText );
            buf.append( '(' );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 50: // repeat
            StringBuffer repeatBuf = new StringBuffer( );
            funp0 = appendArgument( chars, repeatBuf, funp0, funp1 );
            StringBuffer co = new StringBuffer( );
            funp0 = appendArgument( chars, co, funp0, funp1 );
            int count;
            try{
                // Both arguments are resolved at translation time. The count must be an integer
                // literal (its sign is dropped), and the string must be a literal whose first and
                // last characters are the quotes.
                count = Math.abs( Integer.parseInt( co.toString( ).trim( ) ) );
            } catch( Throwable ex ){
                throw OraDriver.createSqlException( "Cannot determine repeat value at runtime. <"+co+">" );
            }
            StringBuffer cmd = new StringBuffer( );
            // The outer quotes are cut off and the inner text is repeated: "repeat('ab', 3)" gives
            // "'ababab'".
            String sq = repeatBuf.substring( 1, repeatBuf.length( )-1 );
            for( int ii = 0; ii < count; ii++ ){
                cmd.append( sq );
            }

            buf.append( '\'' );
            buf.append( cmd.toString( ) );
            buf.append( '\'' );
            break;

        case 51: // replace
        case 53: // rtrim
        case 54: // soundec
            buf.append( functionText );
            buf.append( '(' );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 52: // right
            buf.append( "substr( " );
            funp0 = appendArgument( chars, buf, funp0, funp1 );
            // A negative start in Oracle's substr counts from the end, so right('abcdef', 2)
            // becomes substr( 'abcdef', -abs( 2 ) ) = 'ef'.
            buf.append( ", -abs( " );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( " ) )" );
            break;

        case 55: // space
            StringBuffer countBuf = new StringBuffer( );
            appendArgument( chars, countBuf, funp0, funp1 );
            String countStr = countBuf.toString( ).trim( );
            try{
                // The count must be an integer literal; its absolute value sets the number of
                // blanks, e.g. space(3) gives "'   '".
                count = Math.abs( Integer.parseInt( countStr ) );
            } catch( Throwable ex ){
                throw OraDriver.createSqlException( "Cannot determine count value at runtime. <"+countStr+">" );
            }
            buf.append( '\'' );
            for( int ii = 0; ii < count; ii++ ){
                buf.append( ' ' );
            }
            buf.append( '\'' );
            break;

        case 56: // substring
            buf.append( "substr(" );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 57: // ucase
            buf.append( "upper(" );
            appendArgument( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        // ----------- time-and-date functions -----------

        case 70: // curdate
        case 71: // curtime
        case 80: // now
            // Date, time and current timestamp all map to sysdate.
            buf.append( "sysdate" );
            break;

        case 72: // day name
        case 79: // month name
            // todo: parameter count???
            buf.append( "to_char( " );
            // dayname and monthname format the value with to_char and the 'day' or 'month' mask.
            appendArgument( chars, buf, funp0, funp1 );
            if( function == 72 ){
                buf.append( ", 'day' )" );
            } else {
                buf.append( ", 'month' )" );
            }
            break;

        case 81: // quarter
        case 78: // month
        case 75: // day of year
        case 73: // day of month
        case 85: // week
        case 76: // hour
        case 77: // minute
        case 82: // second
        case 74: // day of week
        case 86: // year
            // todo: parameter count???
            buf.append( "to_number( to_char( " );
            appendArgument( chars, buf, funp0, funp1 );
            switch( function ){
            case 73:
                buf.append( ", 'dd' ) )" ); // day of month
                break;
            case 74:
                buf.append( ", 'd' ) )" ); // day in week
                break;
            case 75:
                buf.append( ", 'ddd' ) )" ); // day in year
                break;
            case 76:
                buf.append( ", 'hh24' ) )" ); //hour
                break;
            case 77:
                buf.append( ", 'mi' ) )" ); // minute
                break;
            case 78:
                buf.append( ", 'mm' ) )" ); // month
                break;
            case 81:
                buf.append( ", 'q' ) )" ); // quarter
                break;
            case 82:
                buf.append( ", 'ss' ) )" ); // second
                break;
            case 85:
                buf.append( ", 'iw' ) )" ); // week
                break;
            case 86:
                buf.append( ", 'yyyy' ) )" ); // year
                break;
            }
            break;

        case 83: // timestamp add
            // {fn TIMESTAMPADD(SQL_TSI_DAY, 1, {d '1999-01-01'})}
            stringBuffer = new StringBuffer( );
            // The interval name and the count go to side buffers, and the date expression is
            // written first. The result is "date + ( count / unit )" in Oracle day arithmetic.
            // SQL_TSI_HOUR with 6 gives "d + (  6 / 24 )".
            funp0 = appendArgument( chars, stringBuffer, funp0, funp1 ); // interval type
            StringBuffer interval = new StringBuffer( );
            funp0 = appendArgument( chars, interval, funp0, funp1 ); // second is interval number
            appendArgument( chars, buf, funp0, funp1 ); // third part is dateString

            buf.append( " + ( " ); // add number of interval
            // The name is lowercased but not trimmed, so it must start right after '('.
            String intervall = stringBuffer.toString( ).toLowerCase( );
            if( intervall.equals( "sql_tsi_frac_second" ) ){
                buf.append( interval ).append( " / 86400000 )" ); // millisecond
            } else if( intervall.equals( "sql_tsi_second" ) ){
                buf.append( interval ).append( " / 86400 )" ); // second
            } else if( intervall.equals( "sql_tsi_minute" ) ){
                buf.append( interval ).append( " / 1440 )" ); // minute
            } else if( intervall.equals( "sql_tsi_hour" ) ){
                buf.append( interval ).append( " / 24 )" ); // hours
            } else if( intervall.equals( "sql_tsi_day" ) ){
                buf.append( interval ).append( " )" ); // day
            } else if( intervall.equals( "sql_tsi_week" ) ){
                buf.append( interval ).append( " * 7 )" ); // week
            } else if( intervall.equals( "sql_tsi_month" ) ){
                // Month, quarter and year use interval literals with the count inside quotes, so
                // the count must be a literal number there.
                buf.append( "interval '" ).append( interval ).append( "' month(9) )" ); // month
            } else if( intervall.equals( "sql_tsi_quarter" ) ){
                buf.append( "(interval '" ).append( interval ).append( "' month(9)) * 3 )" ); // quarter
            } else if( intervall.equals( "sql_tsi_year" ) ){
                buf.append( "interval '" ).append( interval ).append( "' year(9) )" ); // year
            } else {
                throw OraDriver.createSqlException( "Unknown interval. <"+stringBuffer+">" );
            }

            break;

        // ----------- systm functions -----------

        case 100: // database
            // The database name comes from the connection's "service" property, falling back to
            // "orcl", and is emitted as a string literal.
            buf.append( "'" + connection.properties.getProperty( "service", "orcl" ) + "'" );
            break;

        case 101: // ifnull
            buf.append( "nvl(" );
            appendArguments( chars, buf, funp0, funp1 );
            buf.append( ')' );
            break;

        case 102: // user
            // Oracle's user pseudo column stands in for the escape's user function.
            buf.append( "user" );
            break;

        // ----------- convert -----------

        case 120: // convert
            stringBuffer = new StringBuffer( );
            // The value is buffered, then the target type name is lowercased and selects the
            // Oracle conversion: to_number for numeric types, hextoraw for binary types, to_char
            // for character types, and to_date with a fixed mask for date, time and timestamp.
            funp0 = appendArgument( chars, stringBuffer, funp0, funp1 ); // first part is value
            co = new StringBuffer( );
            funp0 = appendArgument( chars, co, funp0, funp1 ); // second part is the SQL type
            intervall = co.toString( ).toLowerCase( );
            if( intervall.equals( "bigint" )
                    || intervall.equals( "bit" )
                    || intervall.equals( "decimal" )
                    || intervall.equals( "double" )
                    || intervall.equals( "float" )
                    || intervall.equals( "integer" )
                    || intervall.equals( "real" )
                    || intervall.equals( "smallint" )
                    || intervall.equals( "tinyint" ) ){
                buf.append( "to_number( " ).append( stringBuffer ).append( " )" );
            } else if( intervall.equals( "binary" )
                    || intervall.equals( "varbinary" )
                    || intervall.equals( "longvarbinary" ) ){
                buf.append( "hextoraw( " ).append( stringBuffer ).append( " )" );
            } else if( intervall.equals( "char" )
                    || intervall.equals( "varchar" )
                    || intervall.equals( "longvarchar" ) ){
                buf.append( "to_char( " ).append( stringBuffer ).append( " )" );
            } else if( intervall.equals( "date" ) ){
                buf.append( "to_date( " ).append( stringBuffer ).append( ", 'yyyy-mm-dd' )" );
            } else if( intervall.equals( "time" ) ){
                buf.append( "to_date( " ).append( stringBuffer ).append( ", 'hh24:mi:ss' )" );
            } else if( intervall.equals( "timestamp" ) ){
                buf.append( "to_date( " ).append( stringBuffer ).append( ", 'yyyy-mm-dd hh24:mi:ss' )" );
            } else {
                throw OraDriver.createSqlException( "Unknown SQL type. <"+co+">" );
            }
            break;

        // -----------

        default:
            // Reached only when FUNCTION_CODES holds a code that has no case above.
            throw OraDriver.createSqlException( "Unknown function number. <"+function+">" );
        }
    }

  /* ###########################################################################
   * ###                                                                     ###
   * ###     Package local methods                                           ###
   * ###                                                                     ###
   * ########################################################################### */

  /* ---------------------------------------------------------------------------
   * ---     Simple getter method                                            ---
   * --------------------------------------------------------------------------- */

    /** Application visible SQL statement, without parsed escapes.
     *  @return SQL statement */
    String getOriginalSql( ){
        return originalSql;
    }

    /** Oracle processed SQL statement, with parameter precesses
     *  @return SQL statement */
    String getProcessedSql( ){
        return processedSql;
    }

    /** Number of parameter available. */
    int getParameterCount( ){
        // The count includes '?' markers, existing ":digit" binds and call return values found
        // while parsing.
        return parameterCount;
    }

  /* ---------------------------------------------------------------------------
   * ---     Count getter methods                                            ---
   * --------------------------------------------------------------------------- */

    /**
     * Gets the count of input(IN) and input/output(INOUT) parameter.
     */
    int countInParameters( ) throws SQLException {

        try{

            int ret = 0;
            for( int ii = 0; ii < parameterCount; ii++ ){
                // Element 6 is the in flag, set for IN and INOUT parameters. Slots never set stay
                // 0 and are not counted.
                if( ( (int[ ]) paramInfo[ ii ] )[ 6 ] == 1 ){
                    ret++;
                }
            }
            return ret;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /**
     * Gets the slot in the input parameter arrays for a parameter.
     */
    int getInputSlot( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );

            // The result is the number of in-flagged slots before the given index. With in flags
            // [1, 0, 1], index 2 maps to input slot 1.
            int ret = 0;
            for( int ii = 0; ii < parameterCount; ii++ ){
                if( parameterIndex == ii ){
                    return ret;
                }
                if( ( (int[ ]) paramInfo[ ii ] )[ 6 ] == 1 ){
                    ret++;
                }
            }
            return ret;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

  /* ---------------------------------------------------------------------------
   * ---     parameter handling                                              ---
   * --------------------------------------------------------------------------- */

    /**
     * Init the parameters before submitting to oracle
     */
    void initParameters( ){

        try{

            // Layout: 0 index, 1 SQL type, 2 length, 3 scale, 4 precision, 5 out flag, 6 in flag.
            // Both flags at zero mark a free slot.
            int[ ] EMPTY = new int[]{
                0, 0, 0, 0, 0, 0, 0
            };
            for( int ii = 0; ii < parameterCount; ii++ ){
                paramValues[ii] = null;
                // Each slot gets its own clone, because setParameter later writes into these
                // arrays in place.
                paramInfo [ii] = EMPTY.clone( );
            }

        } catch( final Throwable ex ){
            // The method declares no checked exception, so rethrow passes any Throwable on
            // unchanged.
            throw rethrow( ex );
        }
    }


    /**
     * Set parameters before submitting to oracle
     * @param parameterIndex Number of parameter in sql string
     * @param sqlType Type
     * @param value Value
     * @param length Max length of varchar2
     * @param scale the scale value for an JDBCTYPES.DECIMAL parameter
     * @param isOutParameter If is output parameter
     */
    void setParameter( int parameterIndex, int sqlType, Object value, int length, int scale, int precision, boolean isOutParameter )
            throws SQLException
    {

        try{

            if( connection.logger.isLogging( ) ){

                String message = '#'+Integer.toString( statementId )
                        +( isOutParameter ? " in" : " out" )+" parameter( ";

                // The logged index is one-based; the stored index stays zero-based.
                message += Integer.toString( parameterIndex+1 )+", ";
                message += Integer.toString( sqlType )+", ";
                message += Integer.toString( length )+", ";
                message += Integer.toString( scale )+", ";
                message += Integer.toString( precision )+", ";

                message += value == null ? "null )" : value.getClass( ).getName( )
                        +( value == null ? "" : ", >"+value.toString( )+"<" )+" )";
                connection.logger.log( 3, message );
            }

            // check parameters if OK
            checkParameterIndex( parameterIndex );

            // check length
            checkLength( length );

            if( !isFree( parameterIndex ) ){

                // Registering as output replaces type, length, scale and precision and sets the
                // out flag. The in flag is left as it was, so a value set earlier turns the
                // parameter into INOUT.
                if( isOutParameter ){

                    // parameter already used, register it as output parameter
                    paramValues[parameterIndex] = value;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 0 ] = parameterIndex;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 1 ] = sqlType;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 2 ] = length;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 3 ] = scale;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 4 ] = precision;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 5 ] = 1;
                } else if( ( (int[ ]) paramInfo[ parameterIndex ] )[ 5 ] == 1 ){

                    // parameter is inout: the value, scale and precision are updated
                    paramValues[parameterIndex] = value;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 3 ] = scale;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 4 ] = precision;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 6 ] = 1;
                } else {

                    // parameter already used as input parameter, overwrite it
                    paramValues[parameterIndex] = value;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 0 ] = parameterIndex;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 1 ] = sqlType;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 2 ] = length;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 3 ] = scale;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 4 ] = precision;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 5 ] = 0;
                    ( (int[ ]) paramInfo[ parameterIndex ] )[ 6 ] = 1; // not out param only in param
                }
            } else {

                // setup value
                paramValues[parameterIndex] = value;
                // A fresh slot gets exactly one of the two flags, chosen by isOutParameter.
                paramInfo[parameterIndex] = new int[]{
                    parameterIndex, sqlType, length, scale, precision, isOutParameter ? 1
                : 0, isOutParameter ? 0 : 1
                };
            }

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /**
     * Parameter is unused.
     */
    boolean isFree( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            // A slot is free only while neither the out flag nor the in flag is set.
            return ( ( (int[ ]) paramInfo[ parameterIndex ] )[ 5 ] == 0 )
                && ( ( (int[ ]) paramInfo[ parameterIndex ] )[ 6 ] == 0 );

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** @return If a stream parameter exists. */
    boolean hasStreamParameters( ) throws SQLException {

        try{

            for( int ii = 0; ii < parameterCount; ii++ ){

                // Parameters whose SQL type code is 13 or 14 count as streams, unless their value
                // is already an OraBlob or OraClob.
                if( ( ( (int[ ]) paramInfo[ ii ] )[ 1 ] == 13 )
                    || ( (int[ ]) paramInfo[ ii ] )[ 1 ] == 14 )
                {
                    if( !( paramValues[ii] instanceof OraBlob )
                        && !( paramValues[ii] instanceof OraClob ) )
                    {
                        return true;
                    }
                }
            }
            return false;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Test if a output parameter exits. */
    boolean hasOutputParameters( ) throws SQLException {

        try{

            for( int ii = 0; ii < parameterCount; ii++ ){
                // Element 5 is the out flag; any registered output parameter makes this true.
                if( ( (int[ ]) paramInfo[ ii ] )[ 5 ] == 1 ){
                    return true;
                }
            }
            return false;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Test if a parameter is an output parameter. */
    boolean isOutputParameter( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 5 ] == 1;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Test if a parameter in a batch is an output parameter. */
    boolean isOutputInBatch( int parameterIndex, int batchIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            checkBatchIndex( batchIndex );
            // Batch k keeps its descriptor array at vector element 2k+1, so batch 1 reads element
            // 3.
            return ( (int[ ]) ( (Object[ ]) batches.elementAt( batchIndex*2+1 ) )[ parameterIndex ] )[ 5 ] == 1;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the length of a parameter in a batch. */
    int getBatchParameterLength( int parameterIndex, int batchIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            checkBatchIndex( batchIndex );
            // Element 2 of the stored descriptor is the length recorded when the batch was added.
            return ( (int[ ]) ( (Object[ ]) batches.elementAt( batchIndex*2+1 ) )[ parameterIndex ] )[ 2 ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the SQL type of a parameter in a batch. */
    int getBatchParameterSqlType( int parameterIndex, int batchIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            checkBatchIndex( batchIndex );
            return ( (int[ ]) ( (Object[ ]) batches.elementAt( batchIndex*2+1 ) )[ parameterIndex ] )[ 1 ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the value of a parameter in a batch. */
    Object getBatchParameterValue( int parameterIndex, int batchIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            checkBatchIndex( batchIndex );
            // Batch k keeps its value array at vector element 2k.
            return ( (Object[ ]) batches.elementAt( batchIndex*2 ) )[ parameterIndex ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Test if a parameter is an input parameter. */
    boolean isInParameter( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            // True for IN and INOUT parameters.
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 6 ] == 1;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the value of a parameter. */
    Object getParameterValue( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            return paramValues[ parameterIndex ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the precision of a parameter. */
    int getParameterPrecision( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 4 ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the scale of a parameter. */
    int getParameterScale( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 3 ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the scale of the input parameter with the given input position. */
    int getInputParameterScale( int parameterIndex ) throws SQLException {

        try{

            // The index is checked against all parameters, but below it is used as a position
            // among input parameters only.
            checkParameterIndex( parameterIndex );

            int ii, jj;
            // jj counts in-flagged slots seen so far. With in flags [0, 1, 1], index 1 matches at
            // slot 2 and returns that slot's scale. If fewer inputs exist, the result is 0.
            for( ii = 0, jj = -1; ii < parameterCount; ii++ ){
                if( ( (int[ ]) paramInfo[ ii ] )[ 6 ] == 1 ){
                    jj++;
                }
                if( jj == parameterIndex ){
                    return ( (int[ ]) paramInfo[ ii ] )[ 3 ];
                }
            }
            return 0;

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the SQL type of a parameter. */
    int getParameterSqlType( int parameterIndex ) throws SQLException {

        try{
            checkParameterIndex( parameterIndex );
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 1 ];
 
        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

    /** Returns the length of a parameter. */
    int getParameterLength( int parameterIndex ) throws SQLException {

        try{

            checkParameterIndex( parameterIndex );
            return ( (int[ ]) paramInfo[ parameterIndex ] )[ 2 ];

        } catch( final Throwable ex ){
            throw OraDriver.toSqlException( ex );
        }
    }

  /* ---------------------------------------------------------------------------
   * ---     check methods                                                   ---
   * --------------------------------------------------------------------------- */

    /** Check if parameter index is allowd for the current statement. */
    void checkParameterIndex( int parameterIndex ) throws SQLException {
        if( parameterIndex < 0 || parameterIndex >= parameterCount ){

            // The message shows the index one-based, as JDBC callers number parameters.
            String message = "Invalid parameter index. <"+( parameterIndex+1 )+'>';
            throw OraDriver.createSqlException( message );
        }
    }

    /** Check if batch index is allowed for the current statement. */
    void checkBatchIndex( int batchIndex ) throws SQLException {
        // The upper bound comes from getBatchCount, so any index fails after clearBatch.
        if( batchIndex < 0 || batchIndex >= getBatchCount( ) ){

            String message = "Invalid batch index. <"+batchIndex+'>';
            throw OraDriver.createSqlException( message );
        }
    }

    /** Check if length is allowd for the current statement. */
    void checkLength( int length ) throws SQLException {
        if( length < 0 ){

            String message = "Invalid negative length. <"+length+'>';
            throw OraDriver.createSqlException( message );
        }
    }

  /* ---------------------------------------------------------------------------
   * ---     batch handling                                                  ---
   * --------------------------------------------------------------------------- */

    /**
     * Add a batch after values are set.
     */
    void addBatch( ) throws SQLException {

        try{

            // Without parameters nothing is stored, so getBatchCount stays 0 however often this is
            // called.
            if( this.parameterCount == 0 ){
                return;
            }

            // The values array is copied, but the value objects are shared. Each descriptor int[]
            // is cloned, because setParameter changes used slots in place and would otherwise
            // alter stored batches.
            Object[ ] cpValues = (Object[ ]) this.paramValues.clone( );
            Object[ ] cpParInfo = new Object[this.parameterCount];
            for( int ii = 0; ii < parameterCount; ii++ ){
                cpParInfo[ii] = ( (int[ ]) this.paramInfo[ii] ).clone( );
            }
            // Values must be added before descriptors to keep the 2k / 2k+1 pairing that the batch
            // getters rely on.
            batches.addElement( cpValues );
            batches.addElement( cpParInfo );

        } catch( final Throwable ex ){
            throw rethrow( ex );
        }
    }

    /** Delete all batch entries. */
    void clearBatch( ) throws SQLException {
        // Only stored batches are dropped; the current parameter values and descriptors stay as
        // they are.
        this.batches.removeAllElements( );
    }

    /** Return batch count. */
    int getBatchCount( ) throws SQLException {
     // Each batch occupies two vector elements.
     return this.batches.size( ) / 2;
    }

    /** Rethrows the given throwable unchanged, also when it is a checked exception. */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        // The unchecked cast lets a checked Throwable leave a method that does not declare it,
        // without wrapping. The RuntimeException return type lets callers write "throw
        // rethrow(ex)" so the compiler sees the branch end.
        throw (T) thrown;
    }

}
