/*
 * Runs the main screen: a navigation drawer whose positions map to content fragments, with a
 * header showing the current user's name and avatar. Drawer taps, a fresh start and incoming chat
 * intents all go through setSelected, which swaps the fragment in the content area or, for
 * position 0, opens a separate activity. While resumed, it sends location fixes to
 * UserInfoConnection and listens on the Otto bus. User-info requests made in onCreate and
 * onNewIntent come back through onUserLoaded, where the openChat flag decides whether the result
 * refreshes the header or opens a conversation.
 */
package com.gallera.tveoapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.ReloadLocalChatsEvent;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.fragments.AjustesFragment;
import com.gallera.tveoapp.fragments.AmigosFragment;
import com.gallera.tveoapp.fragments.BusquedaFragment;
import com.gallera.tveoapp.fragments.RankingFragment;
import com.gallera.tveoapp.fragments.ReglasJuegoFragment;
import com.gallera.tveoapp.fragments.SobreNosotrosFragment;
import com.gallera.tveoapp.fragments.UltimosChatsFragment;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.utils.ImageUtils;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;

public class MainActivity extends FragmentActivity {

	@InjectView(R.id.navigation_drawer_container)
	GoogleNavigationDrawer navigationDrawer;

	@InjectView(R.id.drawer_nombre_usuario)
	TextView nombreUsuarioTextView;

	@InjectView(R.id.drawer_avatar)
	ImageView avatarImageView;

	private ActionBarDrawerToggle drawerToggle;
	private MaterialMenuIcon materialMenu;

	/**
	 * Drawer position whose fragment is shown now. It is -1 until the first selection, so any
	 * position counts as new, and it is saved under "selected_fragment" across recreation.
	 */
	private int selectedFragment = -1;
	/**
	 * Set by onNewIntent so the next loaded user opens a chat instead of replacing the current
	 * user. It is cleared once the chat starts.
	 */
	private boolean openChat = false;

	/**
	 * Positions in the navigation drawer that setSelected switches on.
	 */
	private static final int DRAWER_PROFILE = 0, DRAWER_SEARCH = 1,
			DRAWER_FRIENDS = 2, DRAWER_CHATS = 3, DRAWER_RANKING = 4,
			DRAWER_RULES = 5, DRAWER_SETTINGS = 6, DRAWER_ABOUT = 7;

	/**
	 * Static, so the exit hint is shown once per process rather than once per activity instance.
	 */
	private static boolean showExitMessage = true;

	LocationManager locationManager;
	/**
	 * Only new fixes matter here; the provider status callbacks do nothing.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			UserInfoConnection.updateGPSPosition(MainActivity.this,
					location.getLatitude(), location.getLongitude());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The profile splash is launched only on a fresh start, so a rotation or restore does not
		// show it again.
		if (savedInstanceState == null) {
			Intent perfilIntent = new Intent(this,
					VerPerfilInicioActivity.class);
			startActivity(perfilIntent);
		}

		setContentView(R.layout.activity_main);
		// Must follow setContentView, because the injected views are looked up in the inflated
		// layout.
		ButterKnife.inject(this);

		navigationDrawer
				.setOnNavigationSectionSelected(new GoogleNavigationDrawer.OnNavigationSectionSelected() {

					@Override
					public void onSectionSelected(View view, int position,
							long id) {
						setSelected(position);
					}
				});

		// Position 1, search, is the section shown on a fresh start.
		int selected = 1;

		// The restored section is also the selected one, so reselecting it acts as a reselection.
		if (savedInstanceState != null) {
			selected = savedInstanceState.getInt("selected_fragment");
			selectedFragment = selected;
		}

		// On restore, FragmentActivity reattaches the saved fragment by itself, so a fragment is
		// created here only on a fresh start.
		if (savedInstanceState == null) {
			setSelected(selected);

		}

		materialMenu = new MaterialMenuIcon(this, Color.WHITE,
				MaterialMenuDrawable.Stroke.REGULAR);

		// Keeps the icon in step when the drawer is opened or closed by a swipe rather than the
		// home button.
		navigationDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
			}
		});

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Fetches fresh info for the stored current user while openChat is still false, so
		// onUserLoaded stores the result and redraws the header.
		UserInfoConnection.getUserInfo(TVeoApplication
				.getUsuarioActual(this).getIdUsuario(), this);

		// Draws the header from the cached user right away, before the fetch returns.
		mostrarInfoUsuarioActual();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only a "conversacion" extra holding a positive user id acts; a missing value falls back
		// to -1 and is ignored.
		if (intent.getExtras() != null
				&& intent.getExtras().containsKey("conversacion")) {
			int idUsuario = intent.getIntExtra("conversacion", -1);

			if (idUsuario > 0) {
				// Switches to search first, or reopens its search box if search is already shown,
				// then fetches the other user. onUserLoaded sees openChat and starts
				// ConversacionActivity with that user.
				setSelected(MainActivity.DRAWER_SEARCH);
				openChat = true;

				UserInfoConnection.getUserInfo(idUsuario, this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both providers are asked for updates with a 30 000 ms minimum interval and a 20 m
		// minimum distance; onPause removes these registrations.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 30000, 20, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				30000, 20, locationListener);

		// Sends the last GPS fix now, so the position is current without waiting for a new one.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			UserInfoConnection.updateGPSPosition(this,
					location.getLatitude(), location.getLongitude());
		}

		// Registered only while resumed, so onUserLoaded runs only between onResume and onPause.
		OttoBus.getInstance().register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Restores the icon state saved in onSaveInstanceState; materialMenu already exists
		// because onCreate built it.
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer and animates the icon to match, as the drawer
		// listener does for swipes.
		if (item.getItemId() == android.R.id.home) {
			if (!navigationDrawer.isDrawerMenuOpen()) {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.ARROW);
				navigationDrawer.openDrawerMenu();
			} else {
				materialMenu.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
				navigationDrawer.closeDrawerMenu();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void setSelected(int i) {
		// Choosing the section already shown does not rebuild it. Only search reacts, by opening
		// the search box on the fragment now in content_layout.
		if (i == selectedFragment) {
			switch (i) {
			case DRAWER_SEARCH:
				BusquedaFragment fragment = (BusquedaFragment) getSupportFragmentManager()
						.findFragmentById(R.id.content_layout);
				fragment.abrirCuadroBusqueda();
				break;
			}

		} else {
			// Position 0 opens ConfiguracionActivity and leaves selectedFragment and the content
			// untouched, so it is never remembered as the current section.
			if (i == DRAWER_PROFILE) {
				Intent profileIntent = new Intent(this,
						ConfiguracionActivity.class);
				startActivity(profileIntent);
			}

			// Example: with selectedFragment 1, choosing 2 stores 2 and replaces the content with
			// AmigosFragment. A position above 7 is stored but matches no case, so nothing is
			// replaced.
			if (i > 0) {

				Fragment fragment = null;

				selectedFragment = i;

				switch (i) {
				case DRAWER_FRIENDS:
					fragment = new AmigosFragment();
					break;
				case DRAWER_SEARCH:
					fragment = new BusquedaFragment();
					break;
				case DRAWER_CHATS:
					fragment = new UltimosChatsFragment();
					break;
				case DRAWER_RANKING:
					fragment = new RankingFragment();
					break;
				case DRAWER_RULES:
					fragment = new ReglasJuegoFragment();
					break;
				case DRAWER_SETTINGS:
					fragment = new AjustesFragment();
					break;
				case DRAWER_ABOUT:
					fragment = new SobreNosotrosFragment();
					break;
				}

				if (fragment != null) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_layout, fragment).commit();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back with the drawer open does the default action; with the drawer closed it opens the
		// drawer instead, so leaving takes two presses.
		if (navigationDrawer.isDrawerMenuOpen()) {
			super.onBackPressed();
		} else {
			navigationDrawer.openDrawerMenu();
			if (showExitMessage) {
				Toast.makeText(this, getString(R.string.back_again_to_exit),
						Toast.LENGTH_SHORT).show();
				showExitMessage = false;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate as the restored selection.
		outState.putInt("selected_fragment", selectedFragment);
		materialMenu.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with onResume, so location updates and bus delivery stop while the activity is not
		// in the foreground.
		locationManager.removeUpdates(locationListener);

		OttoBus.getInstance().unregister(this);
	}

	@Subscribe
	public void onUserLoaded(UserInfoLoadedEvent event) {
		Usuario usuarioCargado = event.getUsuario();

		// A null user in the event is ignored.
		if (usuarioCargado != null) {
			if (openChat) {
				Intent chatIntent = new Intent(this, ConversacionActivity.class);
				chatIntent.putExtra("usuario", (Parcelable) usuarioCargado);
				startActivity(chatIntent);
				openChat = false;
			} else {
				// With no pending chat, the loaded user replaces the stored current user and the
				// header is redrawn from it.
				LocalUserUtils.updateCurrentUser(usuarioCargado, this);

				mostrarInfoUsuarioActual();
			}
		}
	}

	/**
	 * Falls back to the blank avatar drawable when the image URL is null or empty.
	 */
	private void mostrarInfoUsuarioActual() {
		Usuario usuarioActual = TVeoApplication.getUsuarioActual(this);

		nombreUsuarioTextView.setText(usuarioActual.getNombre());

		String avatarUrl = usuarioActual.getImagen();

		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader imageLoader = ImageUtils.getImageLoader(this);
			imageLoader.displayImage(avatarUrl, avatarImageView);
		} else {
			avatarImageView.setImageResource(R.drawable.avatar_blank);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Runs before onResume, so this activity is not yet registered on the bus when the reload
		// event is posted.
		mostrarInfoUsuarioActual();

		// Recargar los chats.
		OttoBus.getInstance().post(new ReloadLocalChatsEvent());
	}
}
