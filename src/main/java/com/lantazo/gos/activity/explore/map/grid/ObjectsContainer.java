package com.lantazo.gos.activity.explore.map.grid;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.MapHolder;
import com.lantazo.gos.activity.explore.map.ZoomLevel;
import com.lantazo.gos.activity.explore.map.dialog.ArenasDialog;
import com.lantazo.gos.activity.explore.map.dialog.ColonyDialog;
import com.lantazo.gos.activity.explore.map.dialog.DualArenaDialog;
import com.lantazo.gos.activity.explore.map.dialog.ExploreProgressDialog;
import com.lantazo.gos.activity.explore.map.dialog.FavsDialog;
import com.lantazo.gos.activity.explore.map.dialog.MechSelectDialog;
import com.lantazo.gos.activity.explore.map.dialog.SingleArenaDialog;
import com.lantazo.gos.activity.explore.map.dialog.SiteDialog;
import com.lantazo.gos.activity.explore.map.gl.TextureHolder;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.gl.Line;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.sector.HomeColony;
import com.lantazo.gos.game.domain.sector.MetalPocket;
import com.lantazo.gos.game.domain.sector.OilPocket;
import com.lantazo.gos.game.domain.sector.ResourcePocket;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;
import com.lantazo.gos.game.domain.sector.SectorGateway;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.game.domain.sector.SectorSite;
import com.lantazo.gos.game.domain.sector.WaterPocket;
import com.lantazo.gos.game.model.GLColor;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.sector.SectorService;
import com.lantazo.gos.util.SectorUtil;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;
import gnu.trove.TIntObjectHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.functions.Func1;

public class ObjectsContainer implements Pausable
{
	public static class HideObjectWindow extends Event {}

	public static class AttackStarted extends Event<SectorColony> { public AttackStarted(SectorColony o) { super(o); } }

	public static class ExplorationStarted extends Event<SectorSite> { public ExplorationStarted(SectorSite o) { super(o); } }

	public static class SelectMechs extends Event<Pair<ImageButton,? extends SectorObject>> { public SelectMechs(Pair<ImageButton,? extends SectorObject> o) { super(o); } }

	public static class AttackDispatched extends Event<SectorColonyUse> { public AttackDispatched(SectorColonyUse o) { super(o); } }

	public static class CollectPocket extends Event<ObjectDrawable> { public CollectPocket(ObjectDrawable o) { super(o); } }

	public static class DisplayColony extends Event<SectorColony> { public DisplayColony(SectorColony o) { super(o); } }

	public static class RefreshColony extends Event {}

	public static class RefreshSite extends Event {}

	public static class DisplaySite extends Event<SectorSite> { public DisplaySite(SectorSite o) { super(o); } }

	public static class RecordArena extends Event<SectorArena> { public RecordArena(SectorArena o) { super(o); } }

	public static class RefreshArena extends Event {}

	public static class DisplayDualArena extends Event<SectorArena> { public DisplayDualArena(SectorArena o) { super(o); } }

	public static class DisplaySingleArena extends Event<SectorArena> { public DisplaySingleArena(SectorArena o) { super(o); } }

	public static class DisplayFavs extends Event<Integer> { public DisplayFavs(int o) { super(o); } }

	public static class DisplayArenas extends Event {}

	private static final Event hide_object_window = new HideObjectWindow();

	Random rand = new Random(System.currentTimeMillis());

	WeakReference<BaseActivity> ctx;

	MapHolder map;

	// how big an object is on our vertex grid
	static float tx_width = 0.038f;

	// how many tiles it takes to cover the screen at first zoom level
	ZoomLevel zero;

	Line line;

	volatile ObjectDrawable home;

	volatile ObjectDrawable selected;

	TIntObjectHashMap<List<ObjectDrawable>> objects;

	TIntObjectHashMap<ObjectDrawable>       pockets;

	List<Line> attacks;

	List<Line> explorations;

	// buildings templates needed to create resource pockets
	volatile Map<Byte,BuildingTemplate> templates;

	volatile Colony colony;

	public ObjectsContainer(WeakReference<BaseActivity> ctx, MapHolder map)
	{
		this.ctx = ctx;
		this.map = map;
		zero = new ZoomLevel(0, 98, 16);
		initDialogs();
	}

	/**
	 * The constructor does not create the maps or lists. init must run before scan, draw or a tap.
	 */
	public void init()
	{
		objects = new TIntObjectHashMap<List<ObjectDrawable>>();
		pockets = new TIntObjectHashMap<ObjectDrawable>();
		line = new Line(new GLColor(0.45f, 0.0f, 0.0f, 1.0f));
		attacks = new ArrayList<Line>();
		explorations = new ArrayList<Line>();
		initTemplates();
		initArenas();
		initWindRose();
	}

	// ----------------------------------------------------------------------------- jit initialization
	void initTemplates()
	{
		final ColonyService service = Gos.sf().colonyService();
		Observable.from(new Integer[]{0,1,2})
		.subscribeOn(Gos.io)
		.flatMap(new Func1<Integer,Observable<Building>>() { @Override public Observable<Building> call(Integer type) { return service.getBuilding(type); } })
		.flatMap(new Func1<Building,Observable<BuildingTemplate>>() { @Override public Observable<BuildingTemplate> call(Building b) { return service.getBuildingTemplate(b.type, b.level); } })
		.toMap(new Func1<BuildingTemplate,Byte>() { @Override public Byte call(BuildingTemplate t) { return t.type.byteValue(); } })
		.subscribe(new SimpleSubscriber<Map<Byte,BuildingTemplate>>()
		{
			@Override public void onNext(Map<Byte,BuildingTemplate> map)
			{
				templates = map;
			}
		});
	}

	void initArenas()
	{
		Gos.sf().sectorService().getSectorArenas(map.sector)
		.observeOn(Gos.io)
		.subscribe(new SimpleSubscriber<SectorArena>()
		{
			@Override public void onNext(SectorArena arena)
			{
				storeObject(arena, true);
				BaseActivity activity = ctx();
				if (activity != null)
					activity.emit(new RecordArena(arena));
			}
		});
	}

	void initWindRose()
	{
		Gos.sf().colonyService().getColony()
		.flatMap(new Func1<Colony,Observable<SectorObject>>()
		{
			@Override public Observable<SectorObject> call(Colony colony)
			{
				SectorObject home;
				if (colony.sector == map.sector)
				{
					home = new HomeColony();
					home.id = colony.id;
					home.lon = colony.lon;
					home.lat = colony.lat;
					((HomeColony)home).age = colony.age;
					ObjectsContainer.this.colony = colony;
				}
				else
				{
					// Outside the colony's own sector the wind rose starts from a gateway at a
					// fixed position, and the colony field stays unset. The gateway carries the
					// colony's id, since stored objects are compared by id.
					home = new SectorGateway();
					home.id = colony.id;
					home.lon = 12544;
					home.lat = 2048;
				}
				// home must be stored before the merged explorations and attacks are emitted,
				// since updateWindRose draws each line from home's centre.
				ObjectsContainer.this.home = storeObject(home, true);
				return Observable.mergeDelayError
				(
					Gos.sf().sectorService().getActiveExplorations(),
					Gos.sf().sectorService().getActiveAttacks()
				);
			}
		})
		.subscribe(new SimpleSubscriber<SectorObject>()
		{
			@Override public void onNext(SectorObject obj)
			{
				if (obj.sector == map.sector)
				{
					if (obj instanceof SectorSite)
						updateWindRose((SectorSite)obj);
					if (obj instanceof SectorColony)
						updateWindRose((SectorColony)obj);
				}
			}
		});
	}

	List<AbstractDialog> dialogs;

	void initDialogs()
	{
		dialogs = new ArrayList<AbstractDialog>();

		// static dialogs, created once at start and used on demand
		dialogs.addAll(Arrays.asList(new EventAwareDialog[] {
			new SiteDialog(ctx),
			new ColonyDialog(ctx),
			new MechSelectDialog(ctx),
			new ExploreProgressDialog(ctx),
			new FavsDialog(ctx),
			new ArenasDialog(ctx),
			new SingleArenaDialog(ctx),
			new DualArenaDialog(ctx)
		}));
	}

	// ------------------------------------------------------------------------------- gl thread impl
	public void draw(GL10 gl, TextureHolder holder)
	{
		// draw rose
		synchronized(this)
		{
			for (int i=0; i<attacks.size(); i++)
				attacks.get(i).draw(gl);
			for (int i=0; i<explorations.size(); i++)
				explorations.get(i).draw(gl);
		}
		// then the selection line
		if (line != null)
			line.draw(gl);
		// objects are drawn piece by piece just before drawing each bit of the sector network
		// to guarantee them being always on top of all sectors (bg stars or special sectors, e.g. green or red)
	}

	public void draw(GL10 gl, TextureHolder holder, int tid)
	{
		// draw this sector objects
		synchronized(this)
		{
			List<ObjectDrawable> list = objects.get(tid);
			if (list != null)
			{
				// Any exception while drawing this list is discarded, and the rest of the list is
				// skipped for this frame.
				try { for (int i=0; i<list.size(); i++) list.get(i).draw(gl, holder); } catch (Exception e) {}
			}
		}
		// draw active resource events
		ObjectDrawable pocket = pockets.get(tid);
		if (pocket != null)
			pocket.draw(gl, holder);
	}

	// --------------------------------------------------------------------------------- input
	public boolean onTap(int tid, float lon, float lat)
	{
		// tap absolute grid position determines the clicked sector
		// but a handful of object tid also need to be checked to determine if the tap actually hits an object (discard clicks in float overlay)
		float tl_x = (float)Math.floor(Math.abs(lon) / map.tw) * map.tw;
		float br_x;
		// Negative coordinates are floored on their absolute value and mirrored, so the tile still
		// spans tl_x to br_x from left to right. With tw 0.5 and lon -0.7 the floor gives 0.5, so
		// br_x is -0.5 and tl_x is -1.0.
		if (lon < 0) { br_x = -tl_x; tl_x = br_x - map.tw; } else br_x = tl_x + map.tw;
		float br_y = (float)Math.floor(Math.abs(lat) / map.th) * map.th; // lower and upper tile bounds
		float tl_y;
		if (lat < 0) { tl_y = -br_y; br_y = tl_y - map.th; } else tl_y = br_y + map.th;
		// get object actual bounds
		float wtile = tx_width;
		float htile = tx_width * map.sf;
		float left = lon - wtile / 2;
		float right = lon + wtile / 2;
		float top = lat + htile / 2;
		float btm = lat - htile / 2;
		TIntHashSet single = new TIntHashSet();
		TIntHashSet quad = new TIntHashSet();
		single.add(tid); // tapped tile and its horizontal neighbours are always candidates
		single.add(tid+1);
		single.add(tid-1);
		if (btm < br_y) // if object lower part under the lower sector line check further tid positions for the three right below
		{
			single.add(zero.h_tiles + tid);
			single.add(zero.h_tiles + tid + 1);
			single.add(zero.h_tiles + tid - 1);
		}
		if (top > tl_y) // if object upper part above the upper sector line also add further check for three right above
		{
			single.add(tid - zero.h_tiles);
			single.add(tid - zero.h_tiles + 1);
			single.add(tid - zero.h_tiles - 1);
		}
		// ...and finally only tiles within both bounding sets are checked
		quad.add(tid);
		quad.add(tid - zero.h_tiles);
		quad.add(tid+zero.h_tiles);
		if (left < tl_x)
		{
			quad.add(tid-1);
			quad.add(tid-zero.h_tiles-1);
			quad.add(tid+zero.h_tiles-1);
		}
		if (right > br_x)
		{
			quad.add(tid+1);
			quad.add(tid-zero.h_tiles+1);
			quad.add(tid+zero.h_tiles+1);
		}
		// Only tiles in both sets are searched. The tapped tile always qualifies. tid-1 and tid+1
		// qualify only when the object box crosses the left or right edge, and the row above or
		// below only when it crosses the top or bottom. A diagonal qualifies only when both of its
		// edges are crossed.
		TIntArrayList tids = new TIntArrayList();
		TIntIterator i = single.iterator();
		while (i.hasNext())
		{
			int ctid = i.next();
			if (quad.contains(ctid))
				tids.add(ctid);
		}
		// check and return hits
		return onTap(tids, lon, lat);
	}

	boolean onTap(TIntArrayList tids, float lon, float lat)
	{
		ctx().emit(hide_object_window);
		deselect();
		boolean hit = false;
		// Every candidate tile is searched and select() runs for each hit, so the last hit in tids
		// decides what stays selected.
		for (int i=0; i<tids.size(); i++)
		{
			ObjectDrawable found = findObject(tids.get(i), lon, lat);
			if (found != null)
			{
				deselect();
				select(found);
			}
		}
		updateLine();
		// hit is never set, so this returns true only when a non-pocket object ended up selected.
		// Collecting a visible pocket emits CollectPocket but leaves selected null, so it returns
		// false.
		return selected != null ? true : hit;
	}

	/**
	 * Objects in the tile take precedence over the tile's pocket, and within a list the first
	 * object whose bounds contain the point wins.
	 */
	ObjectDrawable findObject(int tid, float x, float y)
	{
		if (objects.contains(tid))
		{
			List<ObjectDrawable> single = objects.get(tid);
			for (int i=0; i<single.size(); i++)
				if (single.get(i).isSelected(x, y))
					return single.get(i);
		}
		if (pockets.containsKey(tid))
		{
			ObjectDrawable pocket = pockets.get(tid);
			if (pocket.isSelected(x, y))
				return pocket;
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------- scan
	public void scan(int sector, int... localIds)
	{
		// generate several pockets of random resources
		generateResourcePockets(sector, localIds);
		// query server for neutrals and player colonies and add to existing set
		fetchSectorObjects(sector, localIds);
	}

	void generateResourcePockets(int sector, int... localIds)
	{
		// generate random resources among all tid
		List<Integer> pool = new ArrayList<Integer>();
		int row = 0;
		int col = 0;
		int tid = 0;
		for (int i=0; i<localIds.length; i++)
		{
			// Each local id covers a 2x2 block of absolute tiles. With h_tiles_half 4, local id 5
			// gives row 1 and col 1, so tid = 2*h_tiles + 2, and the block adds its right, lower
			// and lower-right neighbours.
			row = (localIds[i] / zero.h_tiles_half);             // map local id to row local grid
			col = localIds[i] - zero.h_tiles_half * row; // map local id to cell
			tid = row * 2 * zero.h_tiles + col * 2;      // convert local map coords to absolute tid
			pool.add(tid);
			pool.add(tid+1);
			pool.add(tid+zero.h_tiles);
			pool.add(tid+zero.h_tiles+1);
		}
		// count already occupied
		int occupied = 0;
		for (Integer key : pool)
			if (pockets.containsKey(key))
				occupied++;
		// add a random number of new pockets, fewer the more are already there
		if (occupied < 7 && templates != null)
		{
			// nextInt(8 - occupied) yields 0 to 7 - occupied attempts, so an empty block gets at
			// most 7 and one holding 7 or more gets none. Repeated picks of a taken tile are
			// skipped, so fewer pockets than count may be added.
			int count = rand.nextInt(8 - occupied);
			for (int i=0; i<count; i++)
			{
				// localIds must not be empty: an empty pool makes nextInt(0) throw whenever count
				// is positive.
				tid = pool.get(rand.nextInt(pool.size()));
				if (pockets.containsKey(tid)) continue;
				ObjectDrawable pocket = toObjectDrawable(randomPocket(sector, tid));
				pocket.visible = true;
				pockets.put(tid, pocket);
			}
		}
	}

	void fetchSectorObjects(int sector, final int... localIds)
	{
		final String mids = concat(localIds);
		final SectorService service = Gos.sf().sectorService();
		// call for colonies and sites and post process after results
		Observable.merge(service.getSectorColonies(sector, mids), service.getSectorSites(sector, mids))
		.subscribe(new SimpleSubscriber<SectorObject>()
		{
			@Override public void onNext(SectorObject object)
			{
				storeObject(object);
			}
			@Override public void onCompleted()
			{
				super.onCompleted();
				postProcess(localIds);
			}
			@Override public void onError(Throwable e)
			{
				super.onError(e);
			}
		});
	}

	synchronized ObjectDrawable storeObject(SectorObject o)
	{
		return storeObject(o, false);
	}

	/**
	 * This is synchronized because arenas, wind rose objects and fetched objects are stored from
	 * observer callbacks while taps read the same map. An object equal to one already stored
	 * returns the existing drawable, and that drawable keeps its previous visibility.
	 */
	synchronized ObjectDrawable storeObject(SectorObject o, boolean visible)
	{
		int tid = SectorUtil.tid(o.lon, o.lat);
		if (! objects.containsKey(tid))
		{
			ObjectDrawable tile = toObjectDrawable(o);
			tile.visible = visible;
			objects.put(tid, new ArrayList<ObjectDrawable>());
			objects.get(tid).add(tile);
			return tile;
		}
		else
		{
			List<ObjectDrawable> tiles = objects.get(tid);
			// search for an already stored equal object
			for (int i=0; i<tiles.size(); i++)
				if (tiles.get(i).object.equals(o))
					return tiles.get(i);
			// append new object
			ObjectDrawable tile = toObjectDrawable(o);
			tile.visible = visible;
			tiles.add(tile);
			return tile;
		}
	}

	ResourcePocket randomPocket(int sector, int tid)
	{
		int[] coords = SectorUtil.tidCoords(tid);
		ResourcePocket pocket;
		double isType = rand.nextDouble();
		if (isType>= 0.66)
			pocket = new MetalPocket();
		else if (isType >= 0.33)
			pocket = new OilPocket();
		else
			pocket = new WaterPocket();
		pocket.sector = sector;
		// A tile is 256 units wide, the same scale toObjectDrawable divides by, so the pocket
		// lands somewhere inside its own tile.
		pocket.lon = coords[0] + rand.nextInt(256);
		pocket.lat = coords[1] + rand.nextInt(256);
		pocket.count = (short) (1 + rand.nextInt(4));
		// click reward estimate
		BuildingTemplate template = templates.get(pocket.type);
		// Efficiency falls with the square root of the level. Level 1 gives 1.0, level 4 gives
		// 0.5, and level 25 or more is held at the 0.2 floor.
		float efficiency = Math.max(0.2f, 1.0f / (float)Math.sqrt(template.level));
		// The reward is random up to efficiency times output, but never below 5. With efficiency
		// 0.5 and output 40 it falls between 5 and 20, truncated to a short.
		pocket.value = (short) Math.max(5, rand.nextDouble() * (efficiency * template.output));
		return pocket;
	}

	ObjectDrawable toObjectDrawable(SectorObject o)
	{
		// relative position in current grid, starts at top left corner
		float y = (float)o.lat / MapHolder.tile_width;
		float x = (float)o.lon / MapHolder.tile_width;
		// grid (world) top left corner
		float gx0 = 0 - zero.h_tiles_half * map.tw;
		float gy0 = zero.v_tiles_half * map.th + 0;
		// sector grid top left corner (current sector tl corner)
		float sx0 = gx0 + x * map.tw;
		float sy0 = gy0 - y * map.th;
		float wtile = tx_width;
		float htile = tx_width * map.sf;
		// Shifting by half the sprite size centres the sprite on the object's position rather than
		// hanging it from its corner.
		float tx = sx0 - wtile / 2;
		float ty = sy0 + htile / 2;
		return new ObjectDrawable(tx, ty, wtile, htile, o);
	}

	// ------------------------------------------------------------------------------ event handlers
	void select(ObjectDrawable object)
	{
		// Only visible pockets are collected. An invisible pocket falls through and is selected
		// like any other object.
		if (object.visible && object.isPocket())
		{
			UI.click();
			ctx().emit(new CollectPocket(object));
		}
		else
		{
			selected = object;
			selected.select();
			if (object.object instanceof SectorColony)
			{
				if (home != null && object.object.equals(home.object))
					showToast("home colony");
				else
					ctx().emit(new DisplayColony((SectorColony) object.object));
			}
			else if (object.object instanceof SectorArena)
			{
				// Arena types above 5 open the dual arena dialog, all others the single one.
				if (((SectorArena)object.object).type > 5)
					ctx().emit(new DisplayDualArena((SectorArena)object.object));
				else
					ctx().emit(new DisplaySingleArena((SectorArena)object.object));
			}
			else if (object.object instanceof SectorSite)
				ctx().emit(new DisplaySite((SectorSite) object.object));
			else if (object.object instanceof SectorGateway)
			{
				showToast("sector gateway");
			}
		}
	}

	void updateLine()
	{
		if (home != null)
		{
			if (selected != null && ! selected.isPocket())
				line.update(home.getCenterX(), home.getCenterY(), 0, selected.getCenterX(), selected.getCenterY(), 0);
			else
				line.update(0, 0, 0, 0, 0, 0);
		}
	}

	void deselect()
	{
		if (selected != null)
		{
			selected.deselect();
			selected = null;
		}
	}

	/**
	 * This returns null once the activity has been collected, so callbacks on worker threads
	 * check the result before using it.
	 */
	BaseActivity ctx() { return ctx.get(); }

	// -------------------------------------------------------------------------------- utility
	protected String concat(int... ids)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids)
			if (! scanned(id))
				sb.append(id).append(',');
		// Every id is followed by a comma, including the last.
		return sb.toString();
	}

	/**
	 * A local id counts as scanned only when all four tiles of its block already hold object
	 * lists. concat leaves such ids out, so the server is not asked for them again.
	 */
	boolean scanned(int lid)
	{
		int tid = getTid(lid);
		return objects.containsKey(tid) && objects.containsKey(tid+1) && objects.containsKey(zero.h_tiles+tid) && objects.containsKey(tid+zero.h_tiles+1);
	}

	void postProcess(int... ids)
	{
		// reveal objects near the map center in the four tiles of each scanned id
		for (int id : ids)
		{
			int tid = getTid(id);
			postProcess(objects.get(tid));
			postProcess(objects.get(tid+1));
			postProcess(objects.get(tid+zero.h_tiles));
			postProcess(objects.get(tid+zero.h_tiles+1));
		}
	}

	void postProcess(List<ObjectDrawable> list)
	{
		if (list != null)
		{
			for (int i=0; i<list.size(); i++)
			{
				ObjectDrawable object = list.get(i);
				// An object is revealed when its centre lies within 1.0 of the negated map centre
				// on either axis, not necessarily both. Visible objects are never hidden again.
				if (! object.visible)
					if (Math.abs(object.getCenterX() - (0 - map.center[0])) <= 1.0f || Math.abs(object.getCenterY() - (0 - map.center[1])) <= 1.0f)
						object.visible = true;
			}
		}
	}

	int getTid(int id) // convert local id (from 0 to ((w/2)*(h/2)) into actual tid grid
	{
		int row = id / zero.h_tiles_half;
		int col = id - zero.h_tiles_half * row;
		return row * 2 * zero.h_tiles + col * 2;
	}

	public void updateWindRose(SectorSite site)
	{
		ObjectDrawable obj = storeObject(site, true);
		Line line = new Line(new GLColor(0.67058825f, 0.32156864f, 0.6666667f, 1.0f));
		// Expects home to be set already, which initWindRose guarantees by storing it first.
		line.update(home.getCenterX(), home.getCenterY(), 0, obj.getCenterX(), obj.getCenterY(), 0);
		synchronized(this) { explorations.add(line); }
	}

	public void updateWindRose(SectorColony colony)
	{
		ObjectDrawable obj = storeObject(colony, true);
		Line line = new Line(new GLColor(0.3882353f, 0.60784316f, 0.44705883f, 1.0f));
		line.update(home.getCenterX(), home.getCenterY(), 0, obj.getCenterX(), obj.getCenterY(), 0);
		synchronized(this) { attacks.add(line); }
	}

	@Override
	public void onPause()
	{
		for (AbstractDialog dialog : dialogs)
			dialog.onPause();
	}

	@Override
	public void onResume()
	{
		for (AbstractDialog dialog : dialogs)
			dialog.onResume();
	}

	void showToast(String string)
	{
		View toast = ctx().getLayoutInflater().inflate(R.layout.main_map_toast, (ViewGroup)ctx().findViewById(R.id.toast_container));
		UI.text(toast, R.id.toast_message, string);
		UI.typeface(toast, "neo", R.id.toast_message);
		Toast t = new Toast(ctx());
		t.setDuration(Toast.LENGTH_SHORT);
		t.setView(toast);
		t.show();
	}
}
