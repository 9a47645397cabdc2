package com.inet.ora;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * A JNDI object factory that creates OraDataSource and SybDataSource objects from a Reference.
 */
public class OraDataSourceFactory implements ObjectFactory{
    
    /**
     * Creates a new instance of the OraDataSource configured with the properties of the reference.
     */
    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable env) throws Exception {
        Reference ref = (Reference)object;
        OraDataSource source;
        // The Sybase data sources name this factory too; they take the same properties.
        if( com.inet.syb.SybDataSource.class.isAssignableFrom( Class.forName( ref.getClassName() ) ) ){
            com.inet.syb.SybDataSource syb = (com.inet.syb.SybDataSource)Class.forName( ref.getClassName() ).newInstance();
            for( Enumeration en = ref.getAll(); en.hasMoreElements(); ){
                RefAddr refAddr = (RefAddr)en.nextElement();
                syb.setProperty( refAddr.getType(), (String)refAddr.getContent() );
            }
            return syb;
        }
        
        // The reference must name an OraDataSource subclass with a public no-argument constructor,
        // or this throws.
        source = (OraDataSource)Class.forName( ref.getClassName() ).newInstance();
        Enumeration enumeration = ref.getAll();
        while( enumeration.hasMoreElements() ){
            RefAddr refAddr = (RefAddr)enumeration.nextElement();
            // Each address type is used as a property name, and its content must be a String.
            source.setProperty( refAddr.getType(), (String)refAddr.getContent() );
        }
        try{
            String ctx = null;
            try{
                // If the context is null or cannot give its name, ctx stays null.
                ctx = nameCtx.getNameInNamespace();
            } catch( Throwable th ){
                // the context name is optional
            }
            // Example: context "java:comp/env" and name "jdbc/ora" give "java:comp/env/jdbc/ora".
            // Any failure leaves jndiName unchanged.
            if( ctx != null && name != null ) source.jndiName = ctx+'/'+name.toString();
            else if( name != null ) source.jndiName = name.toString();
            else if( ctx != null ) source.jndiName = ctx;
        } catch( Throwable th ){
            // the JNDI name is optional
        }
        return source;
    }
}
