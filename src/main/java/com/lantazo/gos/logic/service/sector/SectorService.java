/*
 * Wraps blocking SectorResourceConnector requests for sectors, arenas, sites, colonies, attacks
 * and favourites in RxJava 1 Observables. They subscribe on Gos.io and use a buffering emitter.
 * Most requests run only when subscribed. Each emits either one response or each item of the
 * response list, then completes; a null response, or a status other than 200 where one is checked,
 * ends in onError. Calls that need the player's identity read it from accountService, which must
 * be set through setAccountService first. Arena info from detail requests is cached per instance.
 */
package com.lantazo.gos.logic.service.sector;

import android.content.Context;

import com.lantazo.gos.Gos;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.ColonyScan;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorArenaInfo;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;
import com.lantazo.gos.game.domain.sector.SectorFavourite;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.game.domain.sector.SectorSite;
import com.lantazo.gos.game.domain.sector.SectorSiteUse;
import com.lantazo.gos.game.message.sector.AddToFavouritesMessage;
import com.lantazo.gos.game.message.sector.EnterArenaMessage;
import com.lantazo.gos.game.message.sector.EnterArenaResponseMessage;
import com.lantazo.gos.game.message.sector.LeaveArenaMessage;
import com.lantazo.gos.game.message.sector.LeaveArenaResponseMessage;
import com.lantazo.gos.game.message.sector.SectorArenaDetailResponseMessage;
import com.lantazo.gos.game.message.sector.SectorArenasResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColoniesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColonyScanResponseMessage;
import com.lantazo.gos.game.message.sector.SectorColonyUseResponseMessage;
import com.lantazo.gos.game.message.sector.SectorFavouritesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorInfoResponseMessage;
import com.lantazo.gos.game.message.sector.SectorSiteUseResponseMessage;
import com.lantazo.gos.game.message.sector.SectorSitesResponseMessage;
import com.lantazo.gos.game.message.sector.SendAttackMessage;
import com.lantazo.gos.game.message.sector.SendAttackResponseMessage;
import com.lantazo.gos.logic.connector.SectorResourceConnector;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.account.AccountService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Emitter;
import rx.Observable;

public class SectorService extends Service
{
	/**
	 * Obtained once in the constructor from the context's resources and used by every request
	 * method.
	 */
	SectorResourceConnector connector;
	/**
	 * Null until setAccountService is called; a method that reads it before then fails inside its
	 * emitter, and the catch turns that into onError.
	 */
	AccountService accountService;
	
	/**
	 * Entries are never removed or refreshed here, so the first info stored for an arena UUID is
	 * kept for the life of the instance.
	 */
	ConcurrentMap<UUID,SectorArenaInfo> arenaInfoCache;
	
	private SectorService( WeakReference<Context> ctx )
	{
		super(ctx);

		connector = SectorResourceConnector.getInstance( ctx().getResources() );
		arenaInfoCache = new ConcurrentHashMap<UUID,SectorArenaInfo>();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Emits the single response. Both a null result and any exception end in a new
	 * IllegalStateException, so the original cause is not passed on.
	 */
	public Observable<SectorInfoResponseMessage> getSectorInfo( final int id )
	{
		return Observable.<SectorInfoResponseMessage>create( (emitter)->
		{
			try
			{
				SectorInfoResponseMessage msg = connector.getSectorInfo( id );
				if( msg!=null )
				{
					emitter.onNext(msg);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	public Observable<SectorArena> getSectorArenas( final int id )
	{
		return Observable.<SectorArena>create( (emitter) ->
		{
			try
			{
				SectorArenasResponseMessage msg = connector.getSectorArenas( id );
				// Only status 200 counts as success. For example, a null message or status 404
				// ends in IllegalStateException without emitting any arena.
				if( msg!=null && msg.status==200 )
				{
					// Arenas go out one at a time, and BUFFER holds them until the subscriber
					// requests them.
					for( SectorArena arena : msg.list )
					{
						emitter.onNext( arena );
					}
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	/**
	 * No null or status check: whatever the connector returns is emitted, and getSectorArenaInfo
	 * maps a null message to null info.
	 */
	public Observable<SectorArenaDetailResponseMessage> getSectorArenaDetail( final UUID id )
	{
		return Observable.<SectorArenaDetailResponseMessage>create( (emitter) ->
		{
			try
			{
				SectorArenaDetailResponseMessage msg = connector.getSectorArenaDetail( id );
				emitter.onNext( msg );
				emitter.onCompleted();
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	public Observable<SectorArenaInfo> getSectorArenaInfo( final UUID id )
	{
		/*
		 * Check cache first.
		 */
		if( arenaInfoCache.containsKey(id) )
		{
			// The cache is checked when this method is called, not at subscription, and a hit
			// returns without any request.
			return Observable.just(arenaInfoCache.get(id));
		}
		
		return getSectorArenaDetail( id )
				.map( (msg)->
				{
					// A null message becomes null info, which is still emitted but is not cached
					// below.
					return msg!=null ? msg.getPayload().arenaInfo : null;
				})
				.doOnNext( (info)->
				{
					if( info!=null )
					{
						// putIfAbsent keeps the first info when two requests for the same id both
						// missed the cache.
						arenaInfoCache.putIfAbsent( id, info );
					}
				});
	}
	
	/**
	 * Sends the arena id, version and fleet with the account's id and auth. Any non-null response
	 * is emitted whatever its status, so callers must inspect it.
	 */
	public Observable<EnterArenaResponseMessage> enterArena( final UUID arenaId, final long arenaVersion, final List<UUID> fleet )
	{
		return Observable.<EnterArenaResponseMessage>create( (emitter)->
		{
			try
			{
				EnterArenaMessage msg = new EnterArenaMessage();
				msg.arena = arenaId;
				msg.arenaVersion = arenaVersion;
				// The colony field carries the account id.
				msg.colony = accountService.getAccountId();
				msg.auth = accountService.getAccountAuth();
				msg.fleet = fleet;
				
				EnterArenaResponseMessage resp = connector.enterArena( msg );
				if( resp!=null )
				{
					emitter.onNext(resp);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	/**
	 * Same pattern as enterArena without a fleet: any non-null response is emitted, and failures
	 * become IllegalStateException.
	 */
	public Observable<LeaveArenaResponseMessage> leaveArena( final UUID arenaId, final long arenaVersion )
	{
		return Observable.<LeaveArenaResponseMessage>create( (emitter)->
		{
			try
			{
				LeaveArenaMessage msg = new LeaveArenaMessage();
				msg.arena = arenaId;
				msg.colony = accountService.getAccountId();
				msg.auth = accountService.getAccountAuth();
				msg.arenaVersion = arenaVersion;
				LeaveArenaResponseMessage resp = connector.leaveArena( msg );
				if( resp!=null )
				{
					emitter.onNext(resp);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	public Observable<SectorColony> getSectorColonies( final int sectorId, final String name )
	{
		// A null or blank name returns an empty Observable without contacting the connector. For
		// example, "  " trims to "" and yields no items.
		if( name==null || name.trim().isEmpty() )
		{
			return Observable.empty();
		}
		return Observable.<SectorColony>create( (emitter) ->
		{
			try
			{
				SectorColoniesResponseMessage msg = connector.getSectorColonies( sectorId,name );
				if( msg!=null && msg.status==200 )
				{
					// Each colony in the 200 response's list is emitted separately, then the
					// stream completes.
					for( SectorColony colony : msg.list )
					{
						emitter.onNext( colony );
					}
					
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Mirrors getSectorColonies for sites, including the blank-name short cut and the status 200
	 * rule.
	 */
	public Observable<SectorSite> getSectorSites( final int sectorId, final String name )
	{
		if( name==null || name.trim().isEmpty() )
		{
			return Observable.empty();
		}
		return Observable.<SectorSite>create( (emitter) ->
		{
			try
			{
				SectorSitesResponseMessage msg = connector.getSectorSites( sectorId,name );
				if( msg!=null && msg.status==200 )
				{
					for( SectorSite Site : msg.list )
					{
						emitter.onNext( Site );
					}
					
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Emits only the payload of a status 200 response for the current account and site id.
	 */
	public Observable<SectorSiteUse> getSectorSiteUse( final UUID id )
	{
		return Observable.<SectorSiteUse>create( (emitter)->
		{
			try
			{
				SectorSiteUseResponseMessage msg = connector.getSectorSiteUse( accountService.getAccountId(), id ); 
				if( msg!=null && msg.status==200 )
				{
					emitter.onNext(msg.payload);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	public Observable<SectorSiteUse> exploreSite( final UUID id )
	{
		return Observable.<SectorSiteUse>create( (emitter)->
		{
			try
			{
				SectorSiteUseResponseMessage msg = connector.exploreSite( accountService.getAccountId(), id ); 
				if( msg!=null && msg.status==200 )
				{
					emitter.onNext(msg.payload);
					emitter.onCompleted();
				}
				else if( msg!=null && msg.status==302 )
				{
					// Status 302 is reported as IllegalArgumentException so subscribers can tell
					// it from every other failure, which arrives as IllegalStateException.
					emitter.onError( new IllegalArgumentException() );
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Any non-null response is emitted whatever its status. Unlike the methods above, the caught
	 * exception is passed on unchanged.
	 */
	public Observable<ResponseMessage> cancelExploration( final UUID id )
	{
		return Observable.<ResponseMessage>create( (emitter)->
		{
			try
			{
				ResponseMessage msg = connector.cancelExploration( accountService.getAccountId(), id ); 
				if( msg!=null )
				{
					emitter.onNext(msg);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Same pattern as getSectorSiteUse, but for a colony id.
	 */
	public Observable<SectorColonyUse> getSectorColonyUse( final UUID id )
	{
		return Observable.<SectorColonyUse>create( (emitter)->
		{
			try
			{
				SectorColonyUseResponseMessage msg = connector.getSectorColonyUse( accountService.getAccountId(), id ); 
				if( msg!=null && msg.status==200 )
				{
					emitter.onNext(msg.payload);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Emits the scan payload only when the status is 200.
	 */
	public Observable<ColonyScan> scanColony( final UUID id )
	{
		return Observable.<ColonyScan>create( (emitter)->
		{
			try
			{
				SectorColonyScanResponseMessage msg = connector.scanColony( accountService.getAccountId(), id ); 
				if( msg!=null && msg.status==200 )
				{
					emitter.onNext(msg.payload);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( new IllegalStateException() );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * The message is sent exactly as the caller built it; this method adds no account id or auth.
	 */
	public Observable<SendAttackResponseMessage> sendAttack( final SendAttackMessage msg )
	{
		return Observable.<SendAttackResponseMessage>create( (emitter)->
		{
			try
			{
				SendAttackResponseMessage resp = connector.sendAttack( msg ); 
				if( resp!=null )
				{
					emitter.onNext(resp);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Cancels by account id and the given id; any non-null response is emitted and exceptions pass
	 * through unchanged.
	 */
	public Observable<ResponseMessage> cancelAttack( final UUID id )
	{
		return Observable.<ResponseMessage>create( (emitter)->
		{
			try
			{
				ResponseMessage msg = connector.cancelAttack( accountService.getAccountId(),id );
				if( msg!=null )
				{
					emitter.onNext(msg);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Lists the account's active explorations as a stream of sites; non-200 or null ends in
	 * IllegalStateException.
	 */
	public Observable<SectorSite> getActiveExplorations()
	{
		return Observable.<SectorSite>create( (emitter)->
		{
			try
			{
				SectorSitesResponseMessage msg = connector.getActiveExplorations( accountService.getAccountId() ); 
				if( msg!=null && msg.status==200 )
				{
					for( SectorSite site : msg.list )
					{
						emitter.onNext(site);
					}
					
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Lists the account's active attacks as a stream of colonies, with the same status rules as
	 * getActiveExplorations.
	 */
	public Observable<SectorColony> getActiveAttacks()
	{
		return Observable.<SectorColony>create( (emitter)->
		{
			try
			{
				SectorColoniesResponseMessage msg = connector.getActiveAttacks( accountService.getAccountId() ); 
				if( msg!=null && msg.status==200 )
				{
					for( SectorColony colony : msg.list )
					{
						emitter.onNext(colony);
					}
					
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	public Observable<SectorFavourite> getSectorFavourites( final int page, final int size )
	{
		return Observable.<SectorFavourite>create( (emitter)->
		{
			try
			{
				SectorFavouritesResponseMessage msg = connector.getSectorFavourites( accountService.getAccountId(), page, size ); 
				if( msg!=null && msg.status==200 )
				{
					for( SectorFavourite favourite : msg.list )
					{
						emitter.onNext(favourite);
					}
				}
				
				// Unlike the other list calls, a null or non-200 response completes with no items
				// instead of erroring. For example, status 500 yields an empty stream.
				emitter.onCompleted();
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	/**
	 * Adds a colony or site to the account's favourites; only status 200 is emitted, and anything
	 * else ends in IllegalStateException.
	 */
	public Observable<ResponseMessage> addToFavourites( final SectorObject object )
	{
		return Observable.<ResponseMessage>create( (emitter)->
		{
			try
			{
				AddToFavouritesMessage msg = new AddToFavouritesMessage();
				msg.colonyId = accountService.getAccountId();
				msg.auth = accountService.getAccountAuth();
				msg.object = object;
				
				// favourite type: 0 = colony, 1 = site
				if( object instanceof SectorColony )
				{
					msg.type = 0;
				}
				// The checks run in order, so type ends as 1 for a site. For any other
				// SectorObject it keeps whatever AddToFavouritesMessage starts with.
				if( object instanceof SectorSite )
				{
					msg.type = 1;
				}
				
				ResponseMessage resp = connector.addSectorFavourite( msg ); 
				if( resp!=null && resp.status==200 )
				{
					emitter.onNext(resp);
					emitter.onCompleted();
				}
				else
				{
					emitter.onError( new IllegalStateException() );
				}
			}
			catch( Exception e )
			{
				emitter.onError( e );
			}
			
		},Emitter.BackpressureMode.BUFFER).subscribeOn(Gos.io);
	}
	
	/**
	 * Must be called before subscribing to any method that reads the account id or auth.
	 */
	public void setAccountService( AccountService accountService ) { this.accountService = accountService; }
	
	/**
	 * Each call returns a new service with a new connector lookup and an empty arena cache.
	 */
	public static SectorService getInstance( WeakReference<Context> ctx )
	{
		return new SectorService(ctx);
	}
}
