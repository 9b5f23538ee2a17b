/*
 * Shows a settings card with two toggles for consent to advertising game push alerts and to
 * night-time advertising game push alerts, kept in sync with the member push-info endpoint.
 * onCreateView builds the card for the current orientation, then a GET loads the stored consent,
 * and its callback sets the toggles and opens the isLoadComplete gate. Toggle listeners send a PUT
 * only while that gate is open, so setChecked calls made while building or loading do not reach
 * the server. The two cached flags outlive view rebuilds, so an orientation change redraws the
 * card with the last known state.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGameFragment extends StoveCoreFragment {
	/**
	 * Gate for the toggle listeners: while false, checked-state changes are treated as
	 * programmatic and no PUT is sent. It opens when the initial GET callback runs, whatever its
	 * outcome, and again after each orientation rebuild.
	 */
	private boolean isLoadComplete = false;

	/**
	 * Last known server state for each toggle. Each layout reads these to set its new toggles, and
	 * both the GET and PUT callbacks update them.
	 */
	private boolean isGameAdAgree = false;
	private boolean isNightGamePushAgree = false;
	
	/**
	 * Set in onAttach and used to look up the toggle background drawable.
	 */
	private Context mContext;
	
	private ToggleButton mGameAdAgree;
	private ToggleButton mNightGamePushAgree;

	/**
	 * Replaced on every layout rebuild; onBtnClick compares by identity against the current
	 * instance.
	 */
	private Button btClose;
	
	/**
	 * Result callback for requestGamePushCheck; isSuccess is true only when the server returned
	 * return_code 0 and the body parsed.
	 */
	private interface OnPushinfoListener {
        public void onPushInfo(boolean isSuccess, boolean isGameServicePush, boolean isGameServicePushNight);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoadComplete = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout flBaseLayout = new FrameLayout( getActivity() );
		layoutInit( flBaseLayout );

		// The listener runs on success, on a non-zero return_code and on a JSON error, so
		// isLoadComplete becomes true in each of those cases. A network error shows a dialog
		// instead and never calls it, so the gate stays closed.
		requestGamePushCheck(new OnPushinfoListener() {
            @Override
            public void onPushInfo(boolean isSuccess, boolean isGameServicePush, boolean isGameServicePushNight) {
                // setChecked runs here while isLoadComplete is still false, so the toggle
                // listeners fire without sending a PUT.
                if( isSuccess ) {
                    mGameAdAgree.setChecked( isGameServicePush );
                    mNightGamePushAgree.setChecked( isGameServicePushNight );
                    isGameAdAgree = isGameServicePush;
                    isNightGamePushAgree = isGameServicePushNight;
                }
                isLoadComplete = true;
            }
        });
		return flBaseLayout;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only when the activity handles configuration changes itself.
		// getView() is the FrameLayout returned from onCreateView, which makes the cast hold.
		populateViewForOrientation( (FrameLayout) getView() );
	}
	

	//현재 방향에 따른 Layout View를 변경한다. 
	private void populateViewForOrientation( FrameLayout viewGroup ) {
		// Clears the old card before drawing the one for the new orientation. Closing the gate
		// first stops the setChecked calls inside layoutInit from sending PUT requests.
		viewGroup.removeAllViewsInLayout();
		isLoadComplete = false;
		layoutInit( viewGroup );
		isLoadComplete = true;
	}
	
	private void layoutInit( FrameLayout root ) {
		if( isNowLandscape() ) {
			drawLandscapeLayout( root );
		} else {
			drawPortraitLayout( root );
		}
	}
	
	/**
	 * The card is laid out in a 640 by 360 space given to the ScalableLayout constructor. Taking
	 * the four numbers after each view as left, top, width and height, the card at 55,20 sized 530
	 * by 320 leaves 55 on each side (55+530+55 = 640) and 20 above and below (20+320+20 = 360).
	 */
	private void drawLandscapeLayout( FrameLayout root ) {
		// Background Layer
		RelativeLayout rlBackground = new RelativeLayout( getActivity() );
		setLayoutSize( rlBackground, true );
		rlBackground.setBackgroundColor( Color.parseColor( "#33000000" ) );
		rlBackground.setGravity( Gravity.CENTER );

		//parent layer
		ScalableLayout parentView = new ScalableLayout( getContext(), 640f, 360f );
		//body layer
		FrameLayout bodyLayout = new FrameLayout( getContext() );
		bodyLayout.setBackgroundResource( S.getDrawableId( getContext(), "bg_card" ) );
		// The title below uses the same left, top and width as the card, so it sits along the
		// card's top edge; the separator then starts at 20+45 = 65.
		parentView.addView( bodyLayout, 55f, 20f, 530f, 320f );
		// close Btn
		btClose = new Button( getContext() );
		btClose.setBackgroundResource( S.getDrawableId( getContext(), "ic_layer_close" ) );
		btClose.setOnClickListener( onBtnClick );
		parentView.addView( btClose, 595f, 5f, 40f, 40f );
		// title msg
		TextView tvTitle = new TextView( getContext() );
		tvTitle.setGravity( Gravity.CENTER );
		tvTitle.setText( "게임 환경 설정" );
		tvTitle.setTextColor( Color.parseColor( "#333333" ) );
		parentView.addView( tvTitle, 55f, 20f, 530f, 45f );
		parentView.setScale_TextSize( tvTitle, 17f );
		// seperator
		View vSeperator1 = new View( getContext() );
		vSeperator1.setBackgroundColor( Color.parseColor( "#ECECEC" ) );
		parentView.addView( vSeperator1, 55f, 65f, 530f, 2f );


		// The labels and toggles added after this point still go into parentView, which is already
		// attached, so their order relative to the root does not matter.
		rlBackground.addView( parentView );
		root.addView( rlBackground );

		TextView tvPushGame = new TextView( getContext() );
		tvPushGame.setText( "광고성 게임알림 수신동의" );
		tvPushGame.setGravity( Gravity.CENTER_VERTICAL );
		parentView.addView( tvPushGame, 70f, 70f, 480f, 50f );
		parentView.setScale_TextSize( tvPushGame, 17f );

		TextView tvPushNight = new TextView( getContext() );
		tvPushNight.setText( "야간 광고성 게임알림 수신동의" );
		tvPushNight.setGravity( Gravity.CENTER_VERTICAL );
		parentView.addView( tvPushNight, 70f, 120f, 480f, 50f );
		parentView.setScale_TextSize( tvPushNight, 17f );

		mGameAdAgree = new ToggleButton( getContext() );
		mGameAdAgree.setBackgroundResource( S.getDrawableId( mContext, "selector_btn_toggle" ) );
		// Type 1 identifies the general advertising push consent in the PUT body; the night toggle
		// below sends type 2.
		mGameAdAgree.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if( isLoadComplete ) {
					requestGamePushSetting( 1, isChecked );
				}
			}
		} );
		// Restores the cached state, so a rebuilt card shows the last value from the server.
		mGameAdAgree.setChecked( isGameAdAgree );
		parentView.addView( mGameAdAgree, 480f, 75f, 70f, 40f );

		mNightGamePushAgree = new ToggleButton( getContext() );
		mNightGamePushAgree.setBackgroundResource( S.getDrawableId( mContext, "selector_btn_toggle" ) );
		mNightGamePushAgree.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if( isLoadComplete ) {
					requestGamePushSetting( 2, isChecked );
				}
			}
		} );
		mNightGamePushAgree.setChecked( isNightGamePushAgree );
		parentView.addView( mNightGamePushAgree, 480f, 125f, 70f, 40f );
	}
	
	/**
	 * Mirrors the landscape layout in a 360 by 640 space. The card at 20,80 sized 320 by 480
	 * leaves 20 at each side and 80 above and below (80+480+80 = 640), and the rows start 150 and
	 * 200 down, inside the card.
	 */
	private void drawPortraitLayout( FrameLayout root ) {
		// Background Layer
		RelativeLayout rlBackground = new RelativeLayout( getActivity() );
		setLayoutSize( rlBackground, false );
		rlBackground.setBackgroundColor( Color.parseColor( "#33000000" ) );
		rlBackground.setGravity( Gravity.CENTER );

		//parent layer
		ScalableLayout parentView = new ScalableLayout( getContext(), 360f, 640f );
		//body layer
		FrameLayout bodyLayout = new FrameLayout( getContext() );
		bodyLayout.setBackgroundResource( S.getDrawableId( getContext(), "bg_card" ) );
		parentView.addView( bodyLayout, 20f, 80f, 320f, 480f );
		// close Btn
		btClose = new Button( getContext() );
		btClose.setBackgroundResource( S.getDrawableId( getContext(), "ic_layer_close" ) );
		btClose.setOnClickListener( onBtnClick );
		parentView.addView( btClose, 315f, 5f, 40f, 40f );
		// title msg
		TextView tvTitle = new TextView( getContext() );
		tvTitle.setGravity( Gravity.CENTER );
		tvTitle.setText( "게임 환경 설정" );
		tvTitle.setTextColor( Color.parseColor( "#333333" ) );
		parentView.addView( tvTitle, 20f, 80f, 320f, 45f );
		parentView.setScale_TextSize( tvTitle, 17f );
		// seperator
		View vSeperator1 = new View( getContext() );
		vSeperator1.setBackgroundColor( Color.parseColor( "#ECECEC" ) );
		parentView.addView( vSeperator1, 20f, 125f, 320f, 2f );


		rlBackground.addView( parentView );
		root.addView( rlBackground );

		TextView tvPushGame = new TextView( getContext() );
		tvPushGame.setText( "광고성 게임알림 수신동의" );
		tvPushGame.setTextColor( Color.parseColor( "#333333" ) );
		parentView.addView( tvPushGame, 30f, 150f, 200f, 50f );
		parentView.setScale_TextSize( tvPushGame, 17f );

		TextView tvPushNight = new TextView( getContext() );
		tvPushNight.setText( "야간 광고성 게임알림 수신동의" );
		tvPushNight.setTextColor( Color.parseColor( "#333333" ) );
		parentView.addView( tvPushNight, 30f, 200f, 200f, 50f );
		parentView.setScale_TextSize( tvPushNight, 17f );

		mGameAdAgree = new ToggleButton( getContext() );
		mGameAdAgree.setBackgroundResource( S.getDrawableId( mContext, "selector_btn_toggle" ) );
		mGameAdAgree.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if( isLoadComplete ) {
					requestGamePushSetting( 1, isChecked );
				}
			}
		} );
		// As in landscape, this runs before the GET result arrives when called from onCreateView,
		// and with the gate closed when called from an orientation rebuild.
		mGameAdAgree.setChecked( isGameAdAgree );
		parentView.addView( mGameAdAgree, 230f, 150f, 70f, 40f );

		mNightGamePushAgree = new ToggleButton( getContext() );
		mNightGamePushAgree.setBackgroundResource( S.getDrawableId( mContext, "selector_btn_toggle" ) );
		mNightGamePushAgree.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if( isLoadComplete ) {
					requestGamePushSetting( 2, isChecked );
				}
			}
		} );
		mNightGamePushAgree.setChecked( isNightGamePushAgree );
		parentView.addView( mNightGamePushAgree, 230f, 200f, 70f, 40f );
	}
	
	/**
	 * Sizes the dimmed background to the full display in pixels and centres it in the root
	 * FrameLayout. Both branches read width and height straight from the display metrics, so
	 * isLandscape does not change the result.
	 */
	private void setLayoutSize( ViewGroup view, boolean isLandscape ) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics( matrix );
		
		int viewHeight;
		int viewWidth;
		
		if( isLandscape ) {
			viewHeight = matrix.heightPixels;
			viewWidth = matrix.widthPixels;
		} else {
			viewHeight = matrix.heightPixels;
			viewWidth = matrix.widthPixels;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( viewWidth, viewHeight, Gravity.CENTER );
		view.setLayoutParams( lp );
	}

	/**
	 * Fetches the member's stored push consent with a GET and reports it through the listener. A
	 * blocking progress bar is shown first and dismissed in both the response and error callbacks.
	 */
	private void requestGamePushCheck( final OnPushinfoListener listener ) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;
		StoveProgress.createProgressBar( getActivity(), true );
		JsonRequest request = StoveUtils.newStoveRequest( getContext(), Request.Method.GET, requestGetPushinfoUrl, null, new Response.Listener< JSONObject >() {
            @Override
            public void onResponse( JSONObject response ) {
				StoveProgress.destroyProgressBar();

                try {
                    int resultCode = response.getInt( "return_code" );
                    // return_code 0 is the only success value; any other code reports failure with
                    // both flags false.
                    if( resultCode == 0 ) {
                    	JSONObject termsInfoList = response.getJSONObject( "member_push_info" );

                        boolean isGameServicePush = false;
                    	boolean isGameServicePushNight = false;

                    	// A flag becomes true only for the exact string "Y". A missing or null
                    	// field and any other value, such as "N" or "y", leave it false.
                    	if( !termsInfoList.isNull( "game_service_push_yn" ) ) {
	                        String gameServicePushYN = termsInfoList.getString( "game_service_push_yn" );
	                        isGameServicePush = "Y".equals( gameServicePushYN ) ? true : false;
	                    }

                    	if( !termsInfoList.isNull( "game_service_push_night_yn" ) ) {
	                    	String gameServicePushNightYN = termsInfoList.getString( "game_service_push_night_yn" );
							isGameServicePushNight = "Y".equals( gameServicePushNightYN ) ? true : false;
	                    }
                        
						// resultCode is always 0 in this branch, so isSuccess is true.
						listener.onPushInfo( resultCode == 0, isGameServicePush, isGameServicePushNight);
                    } else {
						listener.onPushInfo( resultCode == 0, false, false );
                    }
                } catch( JSONException je ) {
                    je.printStackTrace();
					// A missing return_code or member_push_info object lands here and is reported
					// as a failed load.
					listener.onPushInfo( false, false, false );
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
				StoveProgress.destroyProgressBar();
                error.printStackTrace();

                // The dialog cannot be cancelled and its OK button only closes it. The listener is
                // not called, so the toggles keep their defaults and the gate stays closed.
                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setTitle( S.getStringId( getContext(), "common_ui_label_pagetitle" ) );
                builder.setMessage( S.getStringId( getContext(), "profilesetting_ui_alert_error_networkerror" ) );
                builder.setCancelable( false ) ;
                builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {
						}
                } );

                builder.show();
            }
        } );
        // Each call builds a new Volley request queue.
        Volley.newRequestQueue( getContext() ).add( request );
    }

	/**
	 * Sends one consent change with a PUT to the same URL used for reading. The body is {"type":
	 * termType, "value": "Y" or "N"}; for example, switching the night toggle on sends type 2 and
	 * value "Y".
	 */
	private void requestGamePushSetting( int termType, boolean isCheck ) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;
		JSONObject pushinfo = new JSONObject();
      
		try {
			pushinfo.put( "type", termType );
			if( isCheck ) {
				pushinfo.put( "value", "Y" );
			} else {
				pushinfo.put( "value", "N" );
			}
		} catch( JSONException je ) {
			je.printStackTrace();
		}
		
		StoveProgress.createProgressBar( getActivity(), true );
		JsonObjectRequest request = StoveUtils.newStoveRequest( getContext(), Request.Method.PUT, requestGetPushinfoUrl, pushinfo, new Response.Listener< JSONObject >() {
            @Override
            public void onResponse( JSONObject response ) {
				StoveProgress.destroyProgressBar();
                try {
                    int resultCode = response.getInt( "return_code" );
                    // With a non-zero return_code, nothing is updated and the toggle keeps the
                    // state the user just chose.
                    if( resultCode == 0 ) {
                    	JSONObject termsInfoList = response.getJSONObject( "member_push_info" );

                    	// Only fields the server returns non-null overwrite the cached flags; a
                    	// missing field keeps the previous value.
                    	if( !termsInfoList.isNull( "game_service_push_yn" ) ) {
	                        String gameServicePushYN = termsInfoList.getString( "game_service_push_yn" );
	                        if( "Y".equals( gameServicePushYN ) ) {
								isGameAdAgree = true;
	                        } else {
	                        	isGameAdAgree = false;
	                        }
	                    }

                    	if( !termsInfoList.isNull( "game_service_push_night_yn" ) ) {
	                    	String gameServicePushNightYN = termsInfoList.getString("game_service_push_night_yn");
	                        if( "Y".equals( gameServicePushNightYN ) ) {
	                        	isNightGamePushAgree = true;
	                        } else {
	                        	isNightGamePushAgree = false;
	                        }
	                    }
	                    
                    	// The gate is open here, so a server value that differs from a toggle's
                    	// current state fires its listener and sends another PUT. A matching value
                    	// leaves the toggle unchanged and fires nothing.
                    	mGameAdAgree.setChecked( isGameAdAgree );
                    	mNightGamePushAgree.setChecked( isNightGamePushAgree );
                    }
                } catch( JSONException je ) {
                    je.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
				StoveProgress.destroyProgressBar();
                error.printStackTrace();

                // Same non-cancellable network-error dialog as the GET. The toggle stays at the
                // user's choice, and the cached flag keeps the older value.
                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setTitle( S.getStringId( getContext(), "common_ui_label_pagetitle" ) );
                builder.setMessage( S.getStringId( getContext(), "profilesetting_ui_alert_error_networkerror" ) );
                builder.setCancelable( false );
                builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                	public void onClick( DialogInterface dialog, int which ) {

                    }
                } );

                builder.show();
            }
        } );
        Volley.newRequestQueue( getContext() ).add( request );
    }

	/**
	 * A single listener shared by both layouts. Only the current close button triggers finish();
	 * views from a replaced layout no longer match btClose.
	 */
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( v == btClose ) {
				finish();
			}
		}
	};
}
