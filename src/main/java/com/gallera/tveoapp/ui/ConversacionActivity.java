/*
 * Shows a one-to-one chat between the signed-in user and a partner Usuario taken from the intent
 * or the saved state. Messages are loaded through ChatsConnection on every resume and on each
 * matching broadcast, arrive in onMessagesLoaded and replace the adapter's contents. Sent messages
 * are added to the list locally first and then posted. Other server results arrive as bus events
 * (user info, block, deletion, relationships, visibility) that update the partner, the visibility
 * menu item or close the screen. The receiver and bus registrations made in onCreate are undone in
 * onDestroy, which also releases the sound pool.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemLongClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.adapters.DiscussArrayAdapter;
import com.gallera.tveoapp.events.DeletedMessageEvent;
import com.gallera.tveoapp.events.LoadedRelationshipsEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.interfaces.MessagesListCallback;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Mensaje;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.ChatsConnection;
import com.gallera.tveoapp.net.RelationshipConnection;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.utils.FadeInRoundBitmapDisplayer;
import com.gallera.tveoapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Subscribe;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversacionActivity extends Activity implements MessagesListCallback {

    /**
     * Any broadcast with the action registered in onCreate triggers a full reload of the
     * conversation; the intent's contents are ignored.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    cargarConversacion();
                }
            };
    /**
     * The chat partner. onUserLoaded replaces it, and updateRemoteUserVisibility changes its
     * invisible flag.
     */
    private Usuario usuario;
    /**
     * Whether the signed-in user is visible to the partner. It stays true until a relationship
     * from onRelationshipsLoaded or the menu toggle changes it.
     */
    private boolean currentUserVisible = true;
    private TextView nombreUsuarioTextView;
    private ImageView avatarImageView;
    @InjectView(R.id.messages_list)
    ListView listaMensajes;
    private DiscussArrayAdapter adapter;
    @InjectView(R.id.message_edittext)
    EmojiconEditText mensajeEditText;
    @InjectView(R.id.emoji_button)
    ImageButton abrirEmoji;
    private EmojiconsPopup emojiPopUp;
    private SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load, played on the visibility toggle: the first when becoming
     * visible, the second when becoming hidden.
     */
    private int voteGoodSoundId;
    private int voteBadSoundId;
    /**
     * Read from the preference usar_sonido in onCreate, defaulting to true; it only gates the
     * toggle sounds.
     */
    private boolean usarSonido = true;

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which updateCurrentUserVisibility
     * checks.
     */
    private MenuItem visibilityMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);

        // Must run after setContentView so that the annotated views can be found.
        ButterKnife.inject(this);

        // Registered from creation until onDestroy, so bus events are also received while the
        // activity is paused.
        OttoBus.getInstance().register(this);

        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.chat_custom_actionbar);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Cargar componentes del actionbar personalizado
        avatarImageView = (ImageView) getActionBar().getCustomView().findViewById(R.id.chat_avatar);
        nombreUsuarioTextView = (TextView) getActionBar().getCustomView().findViewById(R.id.chat_nombre_usuario);

        // The intent extra wins, and the saved copy is used only when the intent carries none.
        // Later lines dereference usuario without a check, so one of the two must supply it.
        if (getIntent() != null) {
            usuario = getIntent().getParcelableExtra("usuario");
        }

        if (usuario == null && savedInstanceState != null) {
            usuario = savedInstanceState.getParcelable("usuario");
        }

        //Hacer que al hacer click en el actionbar se abra el perfil del usuario
        getActionBar().getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invisible partner's profile is not opened; a toast with their name is shown
                // instead.
                if (usuario.isInvisible()) {
                    Toast.makeText(ConversacionActivity.this, String.format(getString(R.string.user_invisible_profile), usuario.getNombre()), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ConversacionActivity.this, PerfilActivity.class);
                    intent.putExtra("usuario", (Parcelable) usuario);
                    startActivity(intent);
                }
            }
        });

        nombreUsuarioTextView.setText(usuario.getNombre());

        //Si no tenemos nombre de destinatario, pedir sus datos al servidor
        if (TextUtils.isEmpty(usuario.getNombre())) {
            UserInfoConnection.getUserInfo(usuario.getIdUsuario(), this);
        } else {
            setTitle(usuario.getNombre());
        }

        getActionBar().setHomeButtonEnabled(true);

        // Starts empty. It is filled from saved state below and later replaced by
        // mostrarConversacion.
        adapter = new DiscussArrayAdapter(getApplicationContext(), R.layout.listitem_discuss);
        listaMensajes.setAdapter(adapter);

        // Restores the list saved in onSaveInstanceState so it shows at once; onResume reloads it
        // from the server anyway.
        if (savedInstanceState != null) {
            ArrayList<Mensaje> mensajes = savedInstanceState.getParcelableArrayList("conversacion");
            adapter.addAll(mensajes);
            listaMensajes.smoothScrollToPosition(mensajes.size() - 1);
        }

        mensajeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    onSendClicked();
                }
                // Enter triggers a send, but returning false leaves the event unconsumed, so the
                // edit text still handles the key itself.
                return false;
            }
        });

        // Unregistered in onDestroy. Each broadcast with this action reloads the whole
        // conversation.
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

        configureEmoji();

        // At most two sounds play at once, on the notification audio stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
        voteGoodSoundId = soundPool.load(this, R.raw.vote_good, 0);
        voteBadSoundId = soundPool.load(this, R.raw.vote_bad, 0);

        usarSonido = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("usar_sonido", true);
    }

    private void configureEmoji() {
        emojiPopUp = new EmojiconsPopup(findViewById(android.R.id.content).getRootView(), this);

        emojiPopUp.setSizeForSoftKeyboard();

        //If the text keyboard closes, also dismiss the emoji popup
        emojiPopUp.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the soft keyboard also dismisses the emoji popup, so it does not stay up
                // on its own.
                emojiPopUp.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        emojiPopUp.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // append adds the emoji at the end of the text, not at the cursor position.
                mensajeEditText.append(emojicon.getEmoji());
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        emojiPopUp.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Arguments are downTime, eventTime, action, keycode, repeat, metaState, deviceId,
                // scancode and flags. A single down event deletes one character.
                KeyEvent event = new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                mensajeEditText.dispatchKeyEvent(event);
            }
        });
    }

    @OnClick(R.id.emoji_button)
    public void abrirEmoji() {
        // When the popup is hidden, this opens the soft keyboard if it is closed and then shows
        // the popup; when the popup is showing, it dismisses it and leaves the keyboard
        // underneath.
        if (!emojiPopUp.isShowing()) {
            //Open the text keyboard if needed and show the emoji popup right after that
            if (!emojiPopUp.isKeyBoardOpen()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(mensajeEditText, 0);
            }
            // The 100 ms delay lets a keyboard just requested by showSoftInput open before its
            // size is measured for the popup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPopUp.setSizeForSoftKeyboard();
                    emojiPopUp.showAtBottom();
                }
            }, 100);
        }

        //If popup is showing, simply dismiss it to show the underlying text keyboard
        else {
            emojiPopUp.dismiss();
        }
    }

    @Override
    public void onMessagesLoaded(List<Mensaje> mensajes) {
        // Callback for ChatsConnection.loadMessages, which cargarConversacion calls with this
        // activity as the callback.
        mostrarConversacion(mensajes);
    }

    private void cargarImagen() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                displayer(new FadeInRoundBitmapDisplayer(10, 200)).build();

        if (usuario.isInvisible()) {
            ImageUtils.getImageLoader(this).displayImage("drawable://" + R.drawable.avatar_blank, avatarImageView, options);
        } else {
            ImageUtils.getImageLoader(this).displayImage(usuario.getImagen(), avatarImageView, options);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so messages received while paused appear.
        cargarConversacion();


        // The image is only loaded here when the partner has one; onUserLoaded and
        // updateRemoteUserVisibility load it regardless.
        if (!TextUtils.isEmpty(usuario.getImagen())) {
            cargarImagen();
        }

        // Fetches the signed-in user's relationships. The answer arrives in onRelationshipsLoaded
        // and sets both visibility states.
        RelationshipConnection.getRelationships(this, TVeoApplication.getUsuarioActual(this));
    }

    @OnClick(R.id.send_button)
    public void onSendClicked() {
        // isOnline shows its own toast when offline, so nothing else happens here.
        if (isOnline()) {
            try {
                // Encoding only yields an empty string for empty text, so this skips empty input.
                // For example "" encodes to "" and is skipped, while a single space encodes to "+"
                // and is sent.
                if (!URLEncoder.encode(mensajeEditText.getText().toString(), "UTF-8").isEmpty()) {

                    // The message is timestamped with the device clock, shown in the list before
                    // the server call, and the field is cleared right away.
                    Mensaje mensaje = new Mensaje(
                            TVeoApplication.getUsuarioActual(this).getIdUsuario(),
                            mensajeEditText.getText().toString(),
                            Calendar.getInstance().getTime());
                    mensaje.setReceptor(usuario.getIdUsuario());

                    adapter.add(mensaje);

                    mensajeEditText.setText("");
                    enviarAlServidor(mensaje);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @OnItemLongClick(R.id.messages_list)
    public boolean onMessageLongClick(View view, final int position) {
        // Only the signed-in user's own messages get the delete menu; the long click is consumed
        // in every case.
        final Mensaje mensaje = adapter.getItem(position);
        if (mensaje.isFromUser(TVeoApplication.getUsuarioActual(this))) {
            // Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(this, view);
            // Inflating the Popup using xml file
            popup.inflate(R.menu.mensaje_popup_menu);

            // registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete:
                            if (isOnline()) {
                                // The list is not changed here; onMessageDeleted removes the entry
                                // when a DeletedMessageEvent with its id is received.
                                ChatsConnection.deleteMessage(ConversacionActivity.this, mensaje);
                            }
                            break;
                    }
                    return false;
                }
            });

            popup.show();//showing popup menu
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow in the action bar closes the chat.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_bloquear:
                // Blocking happens only after confirmation. onUserBlocked closes the screen when a
                // matching UserBlockedEvent arrives.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.block_dialog_title)
                        .setMessage(String.format(getString(R.string.block_dialog_message), usuario.getNombre()))
                        .setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RelationshipConnection.blockUser(ConversacionActivity.this, usuario);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
                break;

            case R.id.menu_visible:
                // The flag, icon and toast change before the request is sent, without waiting for
                // the server.
                currentUserVisible = !currentUserVisible;
                visibilityMenuItem.setIcon(getResources().getDrawable(currentUserVisible ? R.drawable.ic_user_visible : R.drawable.ic_user_invisible));
                Toast.makeText(this, String.format(currentUserVisible ? getString(R.string.user_visibility_toggle_on) : getString(R.string.user_visibility_toggle_off), usuario.getNombre()), Toast.LENGTH_SHORT).show();

                Amistad amistad = new Amistad(TVeoApplication.getUsuarioActual(this), usuario, true, currentUserVisible, "");
                RelationshipConnection.toggleRelationshipVisibility(this, amistad, currentUserVisible);

                if (usarSonido) {
                    // Left and right volume 0.5, priority 1, no loop and normal playback rate.
                    soundPool.play(currentUserVisible ? voteGoodSoundId : voteBadSoundId, 0.5f, 0.5f, 1, 0, 1f);
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Unregister mHandleMessageReceiver as an observer
        unregisterReceiver(mHandleMessageReceiver);
        OttoBus.getInstance().unregister(this);
        soundPool.release();
        super.onDestroy();
    }

    private void cargarConversacion() {
        ChatsConnection.loadMessages(this, usuario.getIdUsuario(), this);
    }

    /**
     * Posts the message through ChatsConnection and then scrolls to the newest row. The message
     * was already added in onSendClicked, so the count is at least one.
     */
    protected void enviarAlServidor(final Mensaje mensaje) {
        ChatsConnection.sendToServer(this, mensaje);

        listaMensajes.smoothScrollToPosition(adapter.getCount() - 1);
    }

    private void mostrarConversacion(List<Mensaje> mensajes) {
        // Replaces everything in the adapter, including messages added locally that the loaded
        // list does not contain.
        adapter.clear();
        adapter.addAll(mensajes);
        listaMensajes.smoothScrollToPosition(adapter.getCount() - 1);
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        // The offline case shows its toast here, so callers only need the boolean.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noConexion), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Subscribe
    public void onUserLoaded(UserInfoLoadedEvent event) {
        Usuario usuarioCargado = event.getUsuario();
        // A null user, or another user than the partner (the hourly refresh loads the current
        // one), is ignored and the current one kept; otherwise the whole object is replaced. The
        // title is hidden, so the name goes to the custom bar too.
        if (usuarioCargado != null && usuarioCargado.equals(usuario)) {
            usuario = usuarioCargado;

            setTitle(usuario.getNombre());
            nombreUsuarioTextView.setText(usuario.getNombre());
            cargarImagen();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the keys onCreate reads back: the adapter's current list and the partner.
        outState.putParcelableArrayList("conversacion", adapter.getMensajes());
        outState.putParcelable("usuario", usuario);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversacion, menu);
        // Kept so that the toggle and relationship events can update this item's icon later.
        visibilityMenuItem = menu.findItem(R.id.menu_visible);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onUserBlocked(UserBlockedEvent event) {
        if (event != null) {
            // The screen closes whether the partner or the signed-in user is the one blocked.
            if (event.getUsuarioBloqueado().getIdUsuario() == usuario.getIdUsuario() || event.getUsuarioBloqueado().getIdUsuario() == TVeoApplication.getUsuarioActual(this).getIdUsuario()) {
                Toast.makeText(this, R.string.user_blocked, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Subscribe
    public void onMessageDeleted(DeletedMessageEvent event) {
        if (event != null) {
            //Iterar por la lista hasta encontrar ese id, y borrarlo
            for (Mensaje m : adapter.getMensajes()) {
                if (m.getId() == event.getIdMensaje()) {
                    adapter.remove(m);
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onRelationshipsLoaded(LoadedRelationshipsEvent event) {
        // A null list is ignored. Entries are applied in list order, so a later entry for the same
        // pair overrides an earlier one.
        if (event.getAmistades() != null) {
            for (Amistad a : event.getAmistades()) {
                // A relationship's visibility is that of its usuario1 to its usuario2: the one from
                // the current user to this partner sets the menu, the one from this partner to the
                // current user sets the partner's invisibility; the rest are skipped.
                if (a.getUsuario1().getIdUsuario() == TVeoApplication.getUsuarioActual(this).getIdUsuario()) {
                    if (a.getUsuario2().getIdUsuario() == usuario.getIdUsuario()) {
                        updateCurrentUserVisibility(a);
                    }
                } else if (a.getUsuario2().getIdUsuario() == TVeoApplication.getUsuarioActual(this).getIdUsuario()) {
                    updateRemoteUserVisibility(a.getUsuario1().getIdUsuario(), a.isVisible());
                }
            }
        }
    }

    @Subscribe
    public void onRemoteUserVisibilityChanged(RemoteUserVisibilityChanged event) {
        // Only events about this partner are applied; updateRemoteUserVisibility repeats the same
        // id check.
        if (event.getIdUsuario() == usuario.getIdUsuario()) {
            updateRemoteUserVisibility(event.getIdUsuario(), event.isVisible());
        }
    }

    private void updateCurrentUserVisibility(Amistad amistad) {
        // If the menu is not created yet, only the flag is stored; onCreateOptionsMenu does not
        // apply it to the icon.
        currentUserVisible = amistad.isVisible();

        if (visibilityMenuItem != null) {
            visibilityMenuItem.setIcon(getResources().getDrawable(currentUserVisible ? R.drawable.ic_user_visible : R.drawable.ic_user_invisible));
            // The item is shown once a relationship from the signed-in user to this partner is
            // known.
            visibilityMenuItem.setVisible(true);
        }
    }

    private void updateRemoteUserVisibility(int idUsuario, boolean visibility) {
        if (idUsuario == usuario.getIdUsuario()) {
            // Visible true means not invisible. The avatar is reloaded so that cargarImagen can
            // switch to or from the blank image.
            usuario.setInvisible(!visibility);
            cargarImagen();
        }
    }
}
