/*
 * Shows a list of sequences loaded through an ApiCommand, under a header bar, with
 * pull-to-refresh, paging and an optional floating add button. The static factories store a
 * command builder, title and options; createContentView then builds the views, makes the
 * SequenceListAdapter the command's callback, builds and runs the command, and reuses that command
 * for each later refresh or page request. Scroll events reach the adapter, the fragment and, when
 * the button is shown, a listener that hides it while scrolling and shows it when the list stops.
 * Model SEQUENCE_DELETE events drop the deleted sequence from the adapter's data.
 */
package com.daltaro.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.creator.machinima.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.SequenceListAdapter;
import android.animation.AnimatorListenerAdapter;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.SequenceViewFactory;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.net.commands.ApiCommand;
import com.daltaro.net.commands.FetchDynamicStreamByIdCommand;
import com.daltaro.net.commands.FetchLikedPostsCommand;
import com.daltaro.view.TopBar;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Iterator;

public class SequenceListFragment
  extends ImageScrollFragment
  implements Model.ModelListener
{
  /**
   * Stays null unless showFab was true when the view was built.
   */
  private FloatingActionButton fab;
  protected String title;
  protected TopBar headerView;
  /**
   * The show and hide sets and their animators are built on first use and then restarted on later
   * calls instead of being rebuilt.
   */
  private AnimatorSet showAnimatorSet;
  private AnimatorSet hideAnimatorSet;
  private ObjectAnimator showAnimator;
  private ObjectAnimator hideAnimator;
  private boolean showFab;
  private String sourceName;
  /**
   * Installed as the list's only OnScrollListener; the adapter, this fragment and, with showFab, a
   * ListScrollListener are added to it.
   */
  private CompositeScrollListener scrollListener;
  protected Tools tools;
  protected ListView listView;
  protected SequenceViewFactory provider;
  /**
   * First visible row saved by onPause and restored by onResume; it starts at 0, so the first
   * resume shows the top.
   */
  private int scrollPosition;
  
  /**
   * The flags start as a shown, idle button. A click casts the host activity to BaseActivity, so
   * the host must be one whenever showFab is true.
   */
  public SequenceListFragment()
  {
    this.hiding = false;
    this.visible = true;
    this.scrollListener = new CompositeScrollListener();
    this.fabClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ((BaseActivity)SequenceListFragment.this.getActivity()).openCreateSheet();
      }
    };
  }
  
  /**
   * Also sets provider from NavigationConfig. The bare constructor leaves commandBuilder null and
   * createContentView dereferences it, so instances should come from these factories.
   */
  private static SequenceListFragment create(ApiCommand.Builder<? extends ApiCommand> commandBuilder, String title)
  {
    SequenceListFragment fragment = new SequenceListFragment();
    fragment.commandBuilder = commandBuilder;
    fragment.title = title;
    fragment.provider = NavigationConfig.getCellStyle();
    return fragment;
  }
  
  private static SequenceListFragment createWithOptions(ApiCommand.Builder<? extends ApiCommand> commandBuilder, String title, boolean showFab, String sourceName)
  {
    SequenceListFragment fragment = create(commandBuilder, title);
    fragment.showFab = showFab;
    fragment.sourceName = sourceName;
    return fragment;
  }
  
  /**
   * For example forStream("s1", "Trending", true, "home") fetches stream s1 with the add button
   * shown and reports "home" from getSourceName.
   */
  public static SequenceListFragment forStream(String streamId, String title, boolean showFab, String source)
  {
    FetchDynamicStreamByIdCommand.Builder commandBuilder = new FetchDynamicStreamByIdCommand.Builder();
    commandBuilder.streamId(streamId);
    return createWithOptions(commandBuilder, title, showFab, source);
  }
  
  /**
   * Builds the fragment directly rather than through create, so provider is left unset and the add
   * button never appears.
   */
  public static SequenceListFragment forLikedPosts(String title)
  {
    SequenceListFragment fragment = new SequenceListFragment();
    fragment.commandBuilder = new FetchLikedPostsCommand.Builder();
    fragment.title = title;
    fragment.showFab = false;
    return fragment;
  }
  
  /**
   * Acts only while visible is false. The first call builds the set with a FabShowEndListener,
   * which sets visible back to true when the animation ends; later calls restart the stored set.
   */
  private void animateFabIn()
  {
    if (!this.visible) {
      if (this.showAnimatorSet != null)
      {
        this.showAnimatorSet.start();
      }
      else
      {
        if (this.showAnimator == null) {
          this.showAnimator = Styles.createEnterAnimator(this.fab);
        }
        this.showAnimatorSet = new AnimatorSet();
        this.showAnimatorSet.playTogether(new Animator[] { this.showAnimator });
        this.showAnimatorSet.addListener(new FabShowEndListener());
        this.showAnimatorSet.start();
        this.hiding = true;
      }
    }
  }
  
  /**
   * The ListScrollListener that calls the animate methods is registered only here, so with showFab
   * false they never run and the null fab is never touched.
   */
  private void addFloatingButton(RelativeLayout parent)
  {
  	if(this.showFab)
  	{
    	/*
    	 * If this fragment is allowed to show the FAB then set up the FAB functionality.
    	 */
  		
      this.scrollListener.addListener(new ListScrollListener());
      
      this.fab = new FloatingActionButton(getActivity());
      this.fab.setIconDrawable(getResources().getDrawable(R.drawable.floating_button_add));
      
      this.fab.setColorNormal(Styles.accentColor);
      this.fab.setColorPressed(Styles.darkenColor(Styles.accentColor));
      this.fab.setOnClickListener(this.fabClickListener);
      // Pins the button to the bottom-right corner, with edgeSpacing on the right and bottom and
      // spacing on the left and top.
      RelativeLayout.LayoutParams fabParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      fabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      fabParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      fabParams.setMargins(Styles.spacing, Styles.spacing, Styles.edgeSpacing, Styles.edgeSpacing);
      parent.addView(this.fab, fabParams);
  	}
  }
  
  /**
   * Runs only while the FAB is visible and plays the hide animator. Like animateFabIn, it builds its
   * set once and reuses it. FabHideEndListener clears visible when the animation ends.
   */
  private void animateFabOut() {
    if (this.visible) {
      if (this.hideAnimatorSet != null)
      {
        this.hideAnimatorSet.start();
      }
      else
      {
        if (this.hideAnimator == null) {
          this.hideAnimator = Styles.createExitAnimator(this.fab);
        }
        this.hideAnimatorSet = new AnimatorSet();
        this.hideAnimatorSet.playTogether(new Animator[] { this.hideAnimator });
        this.hideAnimatorSet.addListener(new FabHideEndListener());
        this.hideAnimatorSet.start();
      }
    }
  }
  
  /**
   * The adapter must exist before it becomes the builder's callback, and the command must be built
   * before the first execute. The pagination callbacks read this.command only when they fire, so
   * assigning it after setPaginationListener is enough.
   */
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Activity activity = getActivity();
    this.tools = new Tools(activity);
    RelativeLayout.LayoutParams params = null;
    RelativeLayout parent = new RelativeLayout(activity);
    parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setHomeNav(true);
    this.headerView = new TopBar(activity, Utils.defaultIfEmpty(this.title, ""));
    this.headerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SequenceListFragment.this.onBackPressed();
      }
    });
    parent.addView(this.headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    
    this.listView = new ListView(activity);       
    this.listView.setDividerHeight(0);
    
    SwipeRefreshLayout v = Styles.createRefreshLayout(activity, this.listView);
    Styles.styleRefreshLayout(v);
    
    this.adapter = new SequenceListAdapter(activity, this.listView, v, null);
    this.adapter.setPaginationListener(new PaginationListener()
    {
      @Override
      public void onRefresh()
      {
        SequenceListFragment.this.command.execute();
      }
      
      @Override
      public void onPageSelected(int page)
      {
        // The one command object is reused with its page set, so selecting page 3 runs
        // command.page(3).execute().
        SequenceListFragment.this.command.page(page).execute();
      }
    });
    this.listView.setAdapter(this.adapter);
    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The refresh layout goes below the header, so the header needs an id.
    params.addRule(RelativeLayout.BELOW, this.headerView.getId());
    parent.addView(v, params);
    
    configureListSelector(parent);

    this.commandBuilder.callback(this.adapter);
    this.command = this.commandBuilder.build();
    this.command.execute();
    
    addFloatingButton(parent);
    
    model.addListener(this, Model.Event.SEQUENCE_DELETE);
    this.scrollListener.addListener(this.adapter);
    this.scrollListener.addListener(this);
    this.listView.setOnScrollListener(this.scrollListener);
    
    return parent;
  }
  
  public String getSourceName()
  {
    return this.sourceName;
  }
  
  protected void configureListSelector(RelativeLayout parent) {
    // A transparent selector, so rows show no press highlight.
    ColorDrawable selector = new ColorDrawable(Color.TRANSPARENT);
    this.listView.setSelector(selector);
  }
  
  @Override
  public boolean onBackPressed()
  {
    // Pops the back stack synchronously and returns true to report the press as handled.
    getFragmentManager().popBackStackImmediate();
    return true;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unregisters so the model stops delivering delete events to a destroyed fragment.
    model.removeListener(this, Model.Event.SEQUENCE_DELETE);
  }
  
  /**
   * data is compared with each sequence id by equals; the first match is removed through the
   * iterator, which avoids a ConcurrentModificationException, and the loop stops. For example data
   * "42" removes only the first sequence whose id is "42"; no match leaves the list as it was, and
   * a null list from getData skips the event.
   */
  @Override
  public void onModelChanged(Model model, Model.Event event, Object data)
  {
    switch (event)
    {
    case SEQUENCE_DELETE: 
      if (this.adapter.getData() != null)
      {
        for (Iterator<Sequence> it = this.adapter.getData().iterator(); it.hasNext();) {
          if (it.next().getId().equals(data))
          {
            it.remove();
            this.adapter.notifyDataSetChanged();
            break;
          }
        }
        this.adapter.notifyDataSetChanged();
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Failures reported by the model are ignored.
   */
  @Override
  public void onModelFailure(Model model, Model.Event event, Throwable exception) {}

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {}

  @Override
  public void onPause()
  {
    super.onPause();
    // Only the row index is kept; onResume restores it with a top offset of 0, so a row scrolled
    // partly out of view comes back aligned to the top.
    this.scrollPosition = this.listView.getFirstVisiblePosition();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    this.listView.setSelectionFromTop(this.scrollPosition, 0);
  }
  
  /**
   * Clears visible once the hide set finishes, which lets the next idle scroll state show the
   * button again.
   */
  private class FabHideEndListener
    extends AnimatorListenerAdapter
  {
    private FabHideEndListener() {}
    
    @Override
    public void onAnimationEnd(Animator animation)
    {
      SequenceListFragment.this.visible = false;
    }
  }
  
  /**
   * Marks the button shown and not hiding once the show set finishes, enabling the next hide.
   */
  private class FabShowEndListener
    extends AnimatorListenerAdapter
  {
    private FabShowEndListener() {}
    
    @Override
    public void onAnimationEnd(Animator animation)
    {
      SequenceListFragment.this.hiding = false;
      SequenceListFragment.this.visible = true;
    }
  }
  
  /**
   * Read and written by the animation end listeners and by animateFabIn and animateFabOut.
   */
  boolean hiding = false;
  /**
   * animateFabIn runs only while this is false and animateFabOut only while it is true; it changes
   * only when an animation ends, not when one starts.
   */
  boolean visible = true;
  private View.OnClickListener fabClickListener;
  /**
   * Set by the factories; createContentView attaches the adapter as its callback and builds
   * command from it.
   */
  protected ApiCommand.Builder<? extends ApiCommand> commandBuilder;
  protected ApiCommand command;
  protected SequenceListAdapter adapter;
  
  /**
   * Added to scrollListener only when showFab is true.
   */
  private class ListScrollListener
    implements AbsListView.OnScrollListener
  {
    private ListScrollListener() {}
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
      // Idle calls animateFabIn; any scrolling calls animateFabOut.
      if (scrollState == SCROLL_STATE_IDLE)
      {
        SequenceListFragment.this.animateFabIn();
      }
      else
      {
        SequenceListFragment.this.animateFabOut();
      }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
  }
}
