/*
 * Stores key/value Metadata rows in the SQLite table "metadata" and keeps a per-instance in-memory
 * cache next to it. save replaces any row for the key by deleting and then inserting, and updates
 * the cache; delete and removeColony remove rows and the matching cache entries. lookup always
 * reads the database. lookupMetadata wraps that read in an Observable on Gos.io, and its caching
 * overload answers from the cache when it can and fills the cache after a database read.
 */
package com.lantazo.gos.logic.service.metadata;

import android.content.Context;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.dao.FieldMethods;
import com.lantazo.gos.core.dao.SqlLiteDao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class MetadataDao extends SqlLiteDao
{
	static final String t_metadata = "metadata";
	
	/**
	 * Column mapping for Metadata, filled once by the static block below and shared by all
	 * instances; save and lookup read it.
	 */
	private static Map<Class<?>,Map<String,FieldMethods>> tableColumns = new HashMap<Class<?>,Map<String,FieldMethods>>();
	static { processColumns( tableColumns,Metadata.class ); }
	/**
	 * Per-instance cache. save overwrites an entry; delete removes it and removeColony clears the cache.
	 */
	ConcurrentMap<String,Metadata> cache = new ConcurrentHashMap<String,Metadata>();
	
	public MetadataDao( Context ctx )
	{
		super(ctx);
	}
	
	public void delete( final String key )
	{
		deleteRow( t_metadata,"key=?",new String[]{key.toString()} );
		cache.remove( key );
	}
	
	public void save( final String key, final String value ) throws Exception
	{
		// Existing rows for the key are removed first, so a save does not leave a second row with
		// the same key.
		deleteRow( t_metadata,"key=?",new String[]{key.toString()} );
		insertRow( t_metadata, getContentValues( tableColumns, new Metadata(key,value) ) );
		cache.put( key, new Metadata(key,value) );
	}

	public Metadata lookup( final String key ) throws Exception
	{
		return singleObject( tableColumns.get( Metadata.class ), Metadata.class, t_metadata, "key=?", new String[]{key} );
	}
	
	public Observable<Metadata> lookupMetadata( final String key,final boolean caching )
	{
		// A cache hit skips the database entirely; with caching false the cache is neither read
		// nor written.
		if( caching && cache.containsKey( key ) )
		{
			return Observable.just( cache.get( key ) );
		}
		else
		{
			return lookupMetadata(key)
				.map( new Func1<Metadata,Metadata>() 
				{
					@Override
					public Metadata call( Metadata metadata )
					{
						if( caching )
						{
							// Null results are not cached, so a key with no row is read from the
							// database again on every call.
							if( metadata != null ) { cache.put( key, metadata ); }
						}
						
						return metadata;
					}
				});
		}
	}
	public Observable<Metadata> lookupMetadata( final String key )
	{
		return Observable.create( new Observable.OnSubscribe<Metadata>() 
		{
			@Override
			public void call( Subscriber<? super Metadata> subscriber )
			{
				try
				{
					// Any exception from lookup is passed to onError rather than thrown to the
					// caller.
					subscriber.onNext(lookup(key));
					subscriber.onCompleted();
				}
				catch( Exception e )
				{
					subscriber.onError(e);
				}
			}
		}).subscribeOn( Gos.io );
	}
	
	public void removeColony()
	{
		deleteAll( t_metadata );
		cache.clear();
	}
}
