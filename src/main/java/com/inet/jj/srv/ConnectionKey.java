package com.inet.jj.srv;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * An object that contains key information about database connections.
 */
class ConnectionKey
{
	/**
	 * The driver names being used.
	 */
		String driverName;
	/**
	 * The database URL.
	 */
		String url;
	/**
	 * User properties to access database with.
	 */
	Properties properties;
		/**
		 * User name to access database with.
		 */
			String user;

	/**
	 *	Create a connection key.
	 *	@param driverName the driver class name.
	 *	@param url the database URL.
	 *	@param properties connection properties to access database with.
	 *	@param user user name to access database with.
	 */
		ConnectionKey(String driverName,String url,Properties properties,String user) throws SQLException
	{
		this.driverName=driverName;
		this.url=url;
		// The properties are kept by reference and are compared again on every lookup.
		this.properties=properties;
			this.user=user;
	}

		/**
		 * Checks if the supplied object is equal to this object. Use driverName, url, and
		 * the property list, to check for equality.
		 */
		public boolean equals(Object object)
	{
			// if both users are set, the users must match as well
			if( ((ConnectionKey)object).user!=null && user!=null)
			{
				// The user names are compared only when both are set; a null user on either side
				// matches any user.
				if( !((ConnectionKey)object).user.equals(user) ) return false;
			}
		// possibly descend on the property list
		if ( ((ConnectionKey)object).driverName.equals(driverName)
		&& ((ConnectionKey)object).url.equals(url)
		&& samePropertyValues(((ConnectionKey)object).properties,properties)
		)
		{
		    	return true;
		} else {
		    	return false;
		}
	}
		// Compares two hashtables of properties, returning true if every key in left-hand table
		// has a parallel key in right-hand table with an identical value
		private boolean samePropertyValues(Hashtable left, Hashtable right)
	{
		// First make sure both Hashtables are the same size
		if(left.size()!=right.size()) return false;
		String eKey; Object eValue;
		// Now make sure every key in left-hand Hashtable has a matching, identical key
		// in right-hand Hashtable
		for(Enumeration e = left.keys(); e.hasMoreElements();) {
			eKey=(String) e.nextElement();
			// if right-hand Hashtable doesn't contain the key, then return false
			if((eValue=right.get(eKey))==null) return false;
			// if different values for the property, then return false
			if(!(left.get(eKey).equals(eValue))) return false;
		}
		return true;
	}
}
