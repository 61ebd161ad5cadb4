/*
 * Forwards metadata calls to one MetadataDao. save and removeColony catch and print any exception,
 * so callers never see those failures. getInstance builds a new service, with its own DAO and its
 * own cache, on every call.
 */
package com.lantazo.gos.logic.service.metadata;

import android.content.Context;

import com.lantazo.gos.logic.service.Service;

import java.lang.ref.WeakReference;

import rx.Observable;

public class MetadataService extends Service
{
	/**
	 * Field initialisers run after super(ctx), so ctx() already has the context when the DAO is
	 * built.
	 */
	MetadataDao dao = new MetadataDao( ctx() );
	
	private MetadataService( WeakReference<Context> ctx )
	{
		super(ctx);
	}
	
	public void delete( String key )
	{
		dao.delete( key );
	}
	public void save( String key, String value )
	{
		try { dao.save( key,value ); } catch( Exception e ) { e.printStackTrace(); }
	}
	public Observable<Metadata> lookupMetadata( String key, boolean caching )
	{
		return dao.lookupMetadata( key, caching );
	}
	public Observable<Metadata> lookupMetadata( String key )
	{
		return dao.lookupMetadata( key );
	}
	public void removeColony()
	{
		try { dao.removeColony(); } catch( Exception e ) { e.printStackTrace(); }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public static MetadataService getInstance( WeakReference<Context> ctx )
	{
		return new MetadataService(ctx);
	}
}
