package com.inet.ora;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
* This is the Implementation of DataSource for this driver.
*/
public class OraDataSource extends OraDriver implements DataSource, Serializable, Cloneable, Referenceable{

    /** Print writer for log */
    private transient PrintWriter logWriter;

    /** Data base Properties */
    Properties props;

    /** String for the cached connection string */
    String cachedUrl;

    /** The JNDI name this data source was looked up under, set by OraDataSourceFactory */
    String jndiName;

    /**
     * Default constructore
     */
    public OraDataSource(){
        // Starts empty. The first getConnection fills in the defaults (host, port,
        // service, user and so on) directly in this object, so the getters return those defaults
        // afterwards.
        this.props = new Properties();
    }

    /**
     * Constructor by Properties
     *
     * @param properties  Date base properties
     * @throws SQLException If the properties are invalid
     */
    public OraDataSource( Properties properties ) throws java.sql.SQLException{
        try{
            // parseUrl returns a copy of the given object with its defaults filled in. This data
            // source therefore keeps that copy, not the caller's Properties.
            this.props = parseUrl( "jdbc:inetora", properties );
        }catch( Throwable t ){
            throw OraDriver.factory.createSQLException( t );
        }
    }

    /**
     * Constructor by url and Properties
     *
     * @param url         Dadabase url
     * @param properties  Date base properties
     */
    protected OraDataSource( String url, Properties properties ) throws java.sql.SQLException{
        try{
            // A URL with a '?' query yields a new Properties that holds the query values and uses
            // a copy of the given ones as defaults. Otherwise a copy of the given object is kept.
            this.props = parseUrl( url, properties );
        }catch( Throwable t ){
            throw OraDriver.factory.createSQLException( t );
        }
    }

    /**
     * Get the database connection
     *
     * @return  the Connection
     */
    public Connection getConnection() throws java.sql.SQLException{
        // The fixed prefix always passes acceptsURL, so this never returns null. Host, port and
        // service come only from props, with localhost, 1521 and orcl used where they are missing.
        // connect works on a copy, so the defaults (and the url that a reconnect reads) are kept here.
        props.putAll( parseUrl( "jdbc:inetora", props ) );
        return connect( "jdbc:inetora", props );
    }

    /**
     * Get the database connection with config data given
     *
     * @param user    name of the user
     * @param password to login database
     * @return  the Connection
     */
    public Connection getConnection( String user, String password ) throws java.sql.SQLException{
        // Null is stored as an empty string because Properties cannot hold null values.
        if( password == null ){
            password = "";
        }
        if( user == null ){
            user = "";
        }
        // The credentials stay in props, so later getConnection() calls without arguments use them
        // too.
        props.setProperty( "user", user );
        props.setProperty( "password", password );
        props.putAll( parseUrl( "jdbc:inetora", props ) );
        return connect( "jdbc:inetora", props );
    }

    /**
     * Server name
     *
     * @return name of server
     */
    public String getServerName(){
        return props.getProperty( "host" );
    }

    /**
     * set name of server
     *
     * @param serverName   name of server
     */
    public void setServerName( String serverName ){
        props.setProperty( "host", serverName );
        cachedUrl = null;
    }

    /**
     * Service name
     *
     * @return name of service
     */
    public String getServiceName(){
        return props.getProperty( "service" );
    }

    /**
     * Set name of service
     *
     * @param service   name of service
     */
    public void setServiceName( String service ){
        props.setProperty( "service", service );
        cachedUrl = null;
    }

    /**
     * Get the description of database connection
     *
     * @return description for database connection
     */
    public String getDescription(){
        return props.getProperty( "description" );
    }

    /**
     * Set description for database connection
     *
     * @param desc   description for database connection
     */
    public void setDescription( String desc ){
        props.put( "description", desc );
        cachedUrl = null;
    }

    /**
     * Get the port number for the database connection
     *
     * @return port number
     */
    public int getPortNumber(){
        // 1521 matches the port parseUrl uses when none is given. A non-numeric stored value
        // throws NumberFormatException.
        return getIntProperty( "port", 1521 );
    }

    /**
     * Set the port number for database connection
     *
     * @param portNumber   port number
     */
    public void setPortNumber( int portNumber ){
        props.setProperty( "port", String.valueOf( portNumber ) );
        cachedUrl = null;
    }

    /**
     * Get the port for the database connection
     *
     * @return port for the database connection
     */
    public String getPort(){
        return props.getProperty( "port", "1521" );
    }

    /**
     * Set the port for database connection
     *
     * @param port   port number
     */
    public void setPort( String port ){
        // Only integers are accepted. "abc" or null throws NumberFormatException before anything
        // is stored.
        setPortNumber( Integer.parseInt( port ) );
        cachedUrl = null;
    }

    /**
     * Get the password to login database
     *
     * @return password
     */
    public String getPassword(){
        return props.getProperty( "password" );
    }

    /**
     * Set password to login database
     *
     * @param password password to login database
     */
    public void setPassword( String password ){
        props.setProperty( "password", password );
        cachedUrl = null;
    }

    /**
     * Get name of the user
     *
     * @return user name
     */
    public String getUser(){
        return props.getProperty( "user" );
    }

    /**
     * Set name of the user
     *
     * @param user  user name
     */
    public void setUser( String user ){
        props.setProperty( "user", user );
        cachedUrl = null;
    }

    /**
     * Get the session data unit in bytes
     *
     * @return sessional data unit in bytes
     */
    public String getSduSize(){
        return props.getProperty( "sduSize" );
    }

    /**
     * Set the session data unit in bytes
     *
     * @param sduSize    size in bytes
     */
    public void setSduSize( String sduSize ){
        props.setProperty( "sduSize", sduSize );
        cachedUrl = null;
    }

    /**
     * Set the session data unit in bytes
     *
     * @param sduSize   sessional data unit length in bytes
     */
    public void setSduSize( int sduSize ){
        props.setProperty( "sduSize", String.valueOf( sduSize ) );
        cachedUrl = null;
    }

    /**
     * Get the Logon Mode
     *
     * @return mode to login
     */
    public String getLogonMode(){
        return props.getProperty( "logonMode" );
    }

    /**
     * Set the Logon Mode
     *
     * @param logonMode   mode to login
     */
    public void setLogonMode( String logonMode ){
        props.setProperty( "logonMode", logonMode );
        cachedUrl = null;
    }

    /**
     * Desired behavior when calling unsupported or unimplemented methods in the driver
     *
     * @return whether unsupported driver methodes are reported or not
     */
    public String getReportUnsupportedMethods(){
        return props.getProperty( "reportUnsupportedMethods" );
    }

    /**
     * Desired behavior when calling unsupported or unimplemented methods in the driver
     *
     * @param s  whether unsupported driver methodes are reported or not
     */
    public void setReportUnsupportedMethods( String s ){
        props.setProperty( "reportUnsupportedMethods", s );
        cachedUrl = null;
    }

    /**
     * Get the trace level
     *
     * @return  trace level
     */
    public String getTraceLevel(){
        return props.getProperty( "traceLevel" );
    }

    /**
     * Set the Trace level
     *
     * @param traceLevel   trace level
     */
    public void setTraceLevel( String traceLevel ){
        props.setProperty( "traceLevel", traceLevel );
        cachedUrl = null;
    }

    /**
     * Set the Trace level
     *
     * @param traceLevel  trace level
     */
    public void setTraceLevel( int traceLevel ){
        props.setProperty( "traceLevel", String.valueOf( traceLevel ) );
        cachedUrl = null;
    }

    /**
     * Get the traceToSysStream property
     *
     * @return value of the traceToSysStream property
     */
    public String getTraceToSysStream(){
        return props.getProperty( "traceToSysStream" );
    }

    /**
     * Set the traceToSysStream property
     *
     * @param traceToSysStream  value of the traceToSysStream property
     */
    public void setTraceToSysStream( String traceToSysStream ){
        props.setProperty( "traceToSysStream", traceToSysStream );
        cachedUrl = null;
    }

    /**
     * Get the Flag Trace Data Packats (true or false)
     *
     * @return trace data packet flag
     */
    public String getTracePackets(){
        return props.getProperty( "tracePackets" );
    }

    /**
     * Set the Flag Trace Data Packats (true or false)
     *
     * @param tracePackets   flag for tracing data Packats
     */
    public void setTracePackets( String tracePackets ){
        props.setProperty( "tracePackets", tracePackets );
        cachedUrl = null;
    }

    /**
     * Get the Name of the Program
     *
     * @return program name
     */
    public String getProgramName(){
        return props.getProperty( "program" );
    }

    /**
     * Set the Name of the Program
     *
     * @param prog    program name
     */
    public void setProgramName( String prog ){
        props.setProperty( "program", prog );
        Object s = null;
    }

    /**
     * Get the Flag mapNumbers (true or false)
     *
     * @return String Flag mapNumbers
     */
    public String getMapNumbers(){
        return props.getProperty( "mapNumbers" );
    }

    /**
     * Set the Flag mapNumbers (true or false)
     *
     * @param  flag  mapNumbers Flag
     */
    public void setMapNumbers( String flag ){
        props.setProperty( "mapNumbers", flag );
        cachedUrl = null;
    }

    /**
     * Get the Flag alterSession (true or false)
     *
     * @return String Flag alterSession
     */
    public String getAlterSession(){
        return props.getProperty( "alterSession" );
    }

    /**
     * Set the Flag alterSession (true or false)
     *
     * @param flag           alterSession Flag
     */
    public void setAlterSession( String flag ){
        props.setProperty( "alterSession", flag );
        cachedUrl = null;
    }

    /**
     * Get the Flag Dedicated (true or false)
     *
     * @return String Flag Dedicated
     */
    public String getDedicated(){
        return props.getProperty( "dedicated" );
    }

    /**
     * Set the Flag Dedicated (true or false)
     *
     * @param flag Dedicated Flag
     */
    public void setDedicated( String flag ){
        props.setProperty( "dedicated", flag );
        cachedUrl = null;
    }

    /**
     * Get the Flag tables (true or false)
     *
     * @return  tables flag
     */
    public String getTables(){
        return props.getProperty( "tables" );
    }

    /**
     * Set the Flag tables (true or false)
     *
     * @param flag tables Flag
     */
    public void setTables( String flag ){
        props.setProperty( "tables", flag );
        cachedUrl = null;
    }

    /**
     * Get the Flag if all Columns are caseSensitive (true or false)
     *
     * @return  caseSensitive flag
     */
    public String getColumnsCaseSensitive(){
        return props.getProperty( "caseSensitive" );
    }

    /**
     * Set the Flag if all Columns are caseSensitive (true or false)
     *
     * @param flag caseSensitive Flag
     */
    public void setColumnsCaseSensitive( String flag ){
        // This and setCaseSensitive write the same key "caseSensitive", so the last call wins.
        props.setProperty( "caseSensitive", flag );
        cachedUrl = null;
    }

    /**
     * Get the Flag if all Columns are caseSensitive (true or false)
     *
     * @return  caseSensitive flag
     */
    public String getCaseSensitive(){
        return props.getProperty( "caseSensitive" );
    }

    /**
     * Set the Flag if all Columns are caseSensitive (true or false)
     *
     * @param flag caseSensitive Flag
     */
    public void setCaseSensitive( String flag ){
        props.setProperty( "caseSensitive", flag );
        cachedUrl = null;
    }

    /** Get the Flag streamstolob */
    public String getStreamstolob(){
        return props.getProperty( "streamstolob" );
    }

    /**
     * Set the Flag streamstolob
     *
     * @param flag streamstolob Flag
     */
    public void setStreamstolob( String flag ){
        props.setProperty( "streamstolob", flag );
        cachedUrl = null;
    }

    /**
     * Get the PrintWriter set for this data source
     *
     * @return logWriter log writer
     */
    public PrintWriter getLogWriter(){
        return logWriter;
    }

    /**
     * Set the PrintWriter for this data source
     *
     * @param logWriter  the log writer
     */
    public void setLogWriter( PrintWriter logWriter ){
        // The writer is transient, so a serialized copy comes back without it. Driver logging goes
        // to DriverManager's log writer, not to this one.
        this.logWriter = logWriter;
    }

    /**
     * Get loginTimeout (Sec.)
     *
     * @return  login timeout
     */
    public int getLoginTimeout(){
        // 0 is returned both when the key is absent and when it is "0", but connect treats them
        // differently. Absent uses DriverManager's login timeout, while "0" waits without limit.
        return getIntProperty( "loginTimeout", 0 );
    }

    /**
     * Set loginTimeout  (Sec.)
     *
     * @param loginTimeout login timeout
     */
    public void setLoginTimeout( int loginTimeout ){
        props.setProperty( "loginTimeout", String.valueOf( loginTimeout ) );
        cachedUrl = null;
    }

    /**
     * Set the special Porperties for the Datasouce
     */
    public void setProperty( String name, String value ){
        // The serverName check must come first, or the suffix rule below would turn it into
        // "server". Other names lose a trailing "Name", e.g. "serviceName" becomes "service" and
        // "programName" becomes "program".
        if( name.equals( "serverName" ) ){
            name = "host";
        }
        if( name.endsWith( "Name" ) ){
            name = name.substring( 0, name.length() - 4 );
        }
        // A null name or value throws NullPointerException, since Properties cannot hold nulls.
        props.put( name, value );
        cachedUrl = null;
    }

    /**
     * Set the Properties for the Datasouce
     *
     * @param name  name of property
     * @param value value of property
     */
    public void setProperty( String name, Object value ){
        // A null value is stored as the text "null".
        setProperty( name, String.valueOf( value ) );
    }

    /**
     * Get the Property for the Datasouce
     *
     * @param name          name of property
     * @return String value of property
     */
    public String getProperty( String name ){
        return props.getProperty( name );
    }

    /**
     * Set the Properties for the Datasouce
     *
     * @param argProps  properties for setting
     */
    public void setProperties( Properties argProps ){
        // propertyNames also walks the defaults of argProps, and each key goes through the
        // renaming in setProperty.
        for( Enumeration enumeration = argProps.propertyNames(); enumeration.hasMoreElements(); ){
            String key = ( String )enumeration.nextElement();
            setProperty( key, argProps.getProperty( key ) );
        }
    }

    /**
     * Get the Properties for the Datasouce
     *
     * @return Properties
     */
    public Properties getProperties(){
        // A copy, so changes made to it do not reach this data source's own entries.
        return( Properties )props.clone();
    }


    /**
     * Clone of this object
     *
     * @return object cloned
     */
    public Object clone() throws CloneNotSupportedException{
        // Object.clone copies fields only, so the clone gets its own copy of props; a setter
        // on either changes only that one.
        OraDataSource ds = ( OraDataSource )super.clone();
        ds.props = ( Properties )props.clone();
        return ds;
    }

    /**
     * Is this object identical to given object
     *
     * @param o  object to compare with
     */
    public boolean equals( Object o ){
        // Only service, password, host, user, login timeout, port and cachedUrl are compared;
        // other properties are ignored. Ports are compared as text, so "01521" and "1521" differ.
        if( !( o instanceof OraDataSource ) ){
            return false;
        }
        OraDataSource xa = ( OraDataSource )o;

        String s1 = getServiceName();
        String s2 = xa.getServiceName();
        if( s1 == null ? s2 != null : !s1.equals( s2 ) ){
            return false;
        }
        s1 = getPassword();
        s2 = xa.getPassword();
        if( s1 == null ? s2 != null : !s1.equals( s2 ) ){
            return false;
        }
        s1 = getServerName();
        s2 = xa.getServerName();
        if( s1 == null ? s2 != null : !s1.equals( s2 ) ){
            return false;
        }
        s1 = getUser();
        s2 = xa.getUser();
        if( s1 == null ? s2 != null : !s1.equals( s2 ) ){
            return false;
        }
        int i1 = getLoginTimeout();
        int i2 = xa.getLoginTimeout();
        if( i1 != i2 ){
            return false;
        }
        s1 = getPort();
        s2 = xa.getPort();
        if( s1 == null ? s2 != null : !s1.equals( s2 ) ){
            return false;
        }
        String s3 = cachedUrl;
        String s4 = xa.cachedUrl;
        if( s3 == null ? s4 != null : !s3.equals( s4 ) ){
            return false;
        }
        return true;
    }

    /**
     * Hash code consistent with equals
     */
    public int hashCode(){
        int h = getLoginTimeout();
        String[] values = { getServiceName(), getPassword(), getServerName(), getUser(), getPort(), cachedUrl };
        for( int i = 0; i < values.length; i++ ){
            h = 31 * h + ( values[i] == null ? 0 : values[i].hashCode() );
        }
        return h;
    }

    /**
     * Reference for JNDI
     */
    public Reference getReference() throws NamingException{
        // The reference names this class, and all the state it carries is in the string addresses
        // added below; the log writer is not part of it.
        Reference result = new Reference( getClass().getName(), "com.inet.ora.OraDataSourceFactory", null );
        addReferenceAddresses( result );
        return result;
    }


    /**
     * add reference addresses to the result
     * @param ref   reference-object of JNDI
     */
    void addReferenceAddresses( Reference ref ){
        // propertyNames() lists the entries stored in props itself and those of its defaults.
        // Values that are not strings are turned into text.
        for( Enumeration enumeration = props.propertyNames(); enumeration.hasMoreElements(); ){
            String key = ( String )enumeration.nextElement();
            Object v = props.get( key );
            String value = String.valueOf( v != null ? v : props.getProperty( key ) );
            ref.add( new StringRefAddr( key, value ) );
        }
        // Added after the loop, so a stored loginTimeout appears twice with the same value; when
        // the key is absent, "0" is added.
        int loginTimeout = getLoginTimeout();
        ref.add( new StringRefAddr( "loginTimeout", String.valueOf( loginTimeout ) ) );
    }

    /**
     * Gets a int value for the property name.
     * @param name  key to check
     * @param defval default value if the property is not available
     * throws a NumberFormatException if the value is no int value
     * @return  int value of name
     */
    int getIntProperty( String name, int defval ){
        // Values put directly as Number objects are accepted. Anything else must parse as an int,
        // or NumberFormatException is thrown. props.get ignores the defaults, so getProperty is
        // asked when it finds nothing.
        Object o = props.get( name );
        if( o == null ){
            o = props.getProperty( name );
        }
        if( o == null ){
            return defval;
        }
        if( o instanceof Number ){
            return( ( Number )o ).intValue();
        }
        return Integer.parseInt( String.valueOf( o ) );
    }

    /**
     * @return the connectionstringof the datsource
     */
    public String toString(){
        // Object's class name and hash code, followed by all entries of props except the password.
        Properties shown = ( Properties )props.clone();
        shown.remove( "password" );
        return super.toString() + ';' + String.valueOf( shown );
    }

    /**
     * Empty method.
     * */
    void doNothing(){}

    /**
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    public Object unwrap( Class iface ) throws java.sql.SQLException{
        if( isWrapperFor( iface ) ){
            return this;
        }
        throw OraDriver.factory.createSQLException( getClass().getName() + " does not implements " + iface.getName() + ".", "01000" );
    }

    /**
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    public boolean isWrapperFor( Class<?> iface ){
        return iface.isAssignableFrom( getClass() );
    }
}
