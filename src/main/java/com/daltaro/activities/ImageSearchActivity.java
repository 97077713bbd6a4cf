/*
 * Image search screen that returns a chosen picture to the activity that started it. The header
 * holds a back button, a search icon and a one-line field; pressing the keyboard's search key
 * requests page 1 for the typed text and remembers it in `query`. `onResume` creates the grid
 * adapter once and sets this activity as its callback and pagination listener. `onSuccess`,
 * `onFailure` and `onPageSelected` then toggle the spinner and request later pages with the
 * remembered query. Tapping a result downloads the full image, saves it to a temporary file and
 * finishes with `RESULT_OK` and the file's Uri under "data"; going back finishes with
 * `RESULT_CANCELED`. `setupContent` must run before `onResume`, because the adapter is built from
 * `grid` and `refreshLayout`.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.ImageGridAdapter;
import com.daltaro.adapter.ImageGridItemView;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.BackendImage;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.VicEditText;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import java.io.File;
import java.util.List;

public class ImageSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, PaginationListener, ApiCallback
{
	/**
	 * Created in `createSearchHeader`; also read by `onRefresh` and the editor listener.
	 */
	VicEditText searchField;
	ImageGridAdapter imageAdapter;
	SwipeRefreshLayout refreshLayout;
	ProgressBar progressBar;
	/**
	 * Set to this in `setupContent` so the anonymous listeners can pass the activity as a
	 * `Context`.
	 */
	Activity activity;
	private Tools tools;
	private GridView grid;
	/**
	 * The text of the last submitted search, reused by `onPageSelected` for later pages.
	 */
	private String query;

	private ViewGroup createSearchHeader()
	{
		NavigationConfig.getCellStyle();

		searchField = new VicEditText( activity );
		searchField.setSingleLine();
		searchField.setFontAndColor( Styles.headerFont, StyleHelper.getNavBarLabelColor() );
		searchField.setHint( R.string.search_image_hint );
		searchField.setTextColor( StyleHelper.getNavBarLabelColor() );
		// Makes the keyboard show a search key; the listener below reacts only to this action id.
		searchField.setImeOptions( EditorInfo.IME_ACTION_SEARCH );

		// Shared by the back button and the search icon, so tapping either one leaves the page
		// through `onBackPressed`.
		View.OnClickListener backAction = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onBackPressed();
			}
		};

		searchField.setPadding( Styles.paddingLarge, Styles.paddingMedium, Styles.paddingLarge, Styles.paddingMedium );
		searchField.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				boolean handled = false;
				if( actionId == EditorInfo.IME_ACTION_SEARCH )
				{
					// The spinner replaces the grid until `showResults` or `onFailure` runs.
					progressBar.setVisibility( View.VISIBLE );
					refreshLayout.setVisibility( View.GONE );

					// The assignment inside the call stores the submitted text in `query`, so
					// pages after the first search the same terms.
					Requests.imagesSearchRequest( imageAdapter, query = searchField.getText().toString(), 1 );
					imageAdapter.clear();

					VictoriousHelper.hideKeyboard( activity, searchField );
					handled = true;
				}
				// Returning false for any other action lets the field handle it as usual.
				return handled;
			}
		} );

		LinearLayout mainLayout = tools.stamp( new LinearLayout( activity ), R.id.search_header );
		mainLayout.setGravity( Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL );
		mainLayout.setOrientation( LinearLayout.HORIZONTAL );
		mainLayout.setBackgroundColor( StyleHelper.getNavBarBackgroundColor() );
		// No right padding, so the search field runs to the edge of the header.
		mainLayout.setPadding( Styles.paddingMedium, Styles.paddingTop, 0, Styles.paddingSmall );

		ImageView backButton = Styles.createBackButton( tools );

		Drawable backDrawable = backButton.getDrawable();
		Styles.styleDrawable( backDrawable );

		backButton.setOnClickListener( backAction );
		backButton.setPadding( Styles.paddingSmall, 0, Styles.paddingSmall, 0 );

		mainLayout.addView( backButton );
		mainLayout.addView( tools.newImage( R.drawable.search_icon, backAction ) );

		// Width 0 with weight 1 makes the field take whatever width is left after the back button
		// and the search icon.
		LinearLayout.LayoutParams lp_searchField = Tools.linearParam( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1 );
		mainLayout.addView( searchField, lp_searchField );
		return mainLayout;
	}

	@Override
	public void onRefresh()
	{
		// Pull-to-refresh reloads page 1 from the field's current text, which may differ from the
		// stored `query` if the user edited it without submitting.
		Requests.imagesSearchRequest( imageAdapter, searchField.getText().toString(), 1 );
	}

	@Override 
	protected void setupContent( Bundle savedInstanceState )
	{
		activity = this;
		// `tools` must exist before `createSearchHeader` runs further down, since the header
		// builds its back button and icon with it.
		tools = Tools.createNoIdInstance( activity );
		progressBar = new ProgressBar( activity );

		grid = new GridView( activity );
		grid.setVerticalSpacing( Styles.paddingSmall );
		grid.setHorizontalSpacing( Styles.paddingSmall );
		grid.setStretchMode( GridView.STRETCH_COLUMN_WIDTH );
		// Four columns that stretch to share the screen width equally.
		grid.setNumColumns( 4 );
		grid.setSelector( Styles.gridSelector );
		grid.setOnItemClickListener( this );

		// The grid sits inside the refresh layout, so hiding that layout hides the grid too.
		refreshLayout = Styles.createRefreshLayout( activity, grid );

		LinearLayout mainLayout = new LinearLayout( activity );
		mainLayout.setOrientation( LinearLayout.VERTICAL );

		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		mainLayout.addView( createSearchHeader(), layoutParameters );

		mainLayout.addView( refreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		pp.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView( progressBar, pp );

		// Grid and spinner both start hidden; the first search shows the spinner.
		refreshLayout.setVisibility( View.GONE );
		progressBar.setVisibility( View.GONE );

		mainLayout.setBackgroundColor( 0xFFFFFFFF );

		setContentView( mainLayout );
	}

	public void showResults( List<BackendImage> images )
	{
		// Swaps the spinner for the grid.
		progressBar.setVisibility( View.GONE );
		refreshLayout.setVisibility( View.VISIBLE );
	}

	@Override
	public void onPageSelected( int page )
	{
		// Later pages are requested with the stored `query`, not the field's current text.
		Requests.imagesSearchRequest( imageAdapter, query, page );
	}

	@Override
	public void onBackPressed()
	{
		// Logs the exit, then hands the launching intent back with `RESULT_CANCELED` before the
		// normal back handling closes the page.
		VictoriousHelper.createTrackingEvent().addPageParam( AnalyticsParam.Context ).logEventWithParams( AnalyticsEvent.CameraDidExitImageSearch );

		Intent intent = getIntent();
		setResult( RESULT_CANCELED, intent );
		super.onBackPressed();
	}

	@Override
	public void onFailure( ServiceException exception )
	{
		// Only the spinner is hidden; the grid keeps whatever visibility it had, so after a failed
		// first search neither is visible.
		progressBar.setVisibility( View.GONE );
	}

	@Override
	public void onFailure( Throwable t )
	{
		onFailure( (ServiceException) t );
	}

	@Override
	public void onItemClick( AdapterView<?> parent, final View view, int position, long id )
	{
		BackendImage item = imageAdapter.get( position );

		// Marks the tapped cell as loading while its full image downloads.
		ImageGridItemView itemView = (ImageGridItemView) view;
		itemView.setProgress( true );

		// This view is never attached to the layout. It only gives the loader a target, so the
		// finished bitmap reaches the listener.
		ImageView tempImageView = new ImageView( activity );
		ImageLoader iLoader = ImageLoader.getInstance();
		iLoader.displayImage( item.getUrl(), tempImageView, new ImageLoadListener()
		{

			@Override
			public void onLoadingStarted( String urls, View v )
			{
				((ImageGridItemView) view).setProgress( false );
			}
			@Override
			public void onBitmapLoaded( String urls, View v, Bitmap b )
			{
				// The bitmap is written to a temporary file. A result is returned only if that
				// file exists; otherwise the page stays open.
				File imageFile = VictoriousHelper.saveBitmapToTempFile( b );

				((ImageGridItemView) view).setProgress( false );

				Intent dataIntent = getIntent();
				if( imageFile.exists() )
				{
					VictoriousHelper.createTrackingEvent().addPageParam( AnalyticsParam.Context ).logEventWithParams( AnalyticsEvent.CameraDidSelectImageFromImageSearch );
					// The caller receives the file's Uri as a string under the "data" key.
					dataIntent.putExtra( "data", Uri.fromFile( imageFile ).toString() );
					setResult( RESULT_OK, dataIntent );
					finish();
				}
			}

			@Override
			public void onLoadingFailed( String urls, View v, com.nostra13.universalimageloader.core.assist.FailReason failReason )
			{
				// Shows a download error and stops the cell's progress, leaving the page open for
				// another choice.
				Styles.showMessage( activity, Resource.getString( R.string.error_image_download_failed ) );
				((ImageGridItemView) view).setProgress( false );
			}
		} );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The adapter is built on the first resume only, so earlier results stay after coming back.
		if( imageAdapter == null )
			imageAdapter = new ImageGridAdapter( activity, grid, refreshLayout );
		// The grid and listeners are set again on every resume, pointing at the same adapter.
		grid.setAdapter( imageAdapter );
		grid.setOnItemClickListener( this );
		imageAdapter.setCallback( this );
		imageAdapter.setPaginationListener( this );
	}

	@Override
	public void onSuccess( Object data )
	{
		showResults( (List<BackendImage>) data );
	}
}
