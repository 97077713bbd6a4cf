/*
 * Composes a text post with up to 255 characters, an optional background image from the camera
 * workspace or image search, a background color or image tint, and hashtags toggled into the text.
 * One ListView serves as both the color picker and the hashtag picker; mode records which adapter
 * it holds and colorIndex is a position in whichever color list is shown. onFragmentCreate must
 * run first, because it builds tools and the color lists that createContentView uses. publish
 * packs the text with the image file or the chosen color into an upload request and leaves the
 * screen.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.d.upload.UploadNotifier;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Hashtag;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.net.Requests;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PublishTextOnlyFragment extends BaseFragment
{
	private static final InputFilter[] textFilters =
	{
		new InputFilter.LengthFilter(255)
	};
	private Activity activity;
	private LinearLayout imageOptions;
	private TextView emptyView;
	private ImageView textImage;
	private RelativeLayout topBar;
	private FrameLayout middleLayout;
	private ListView listView;
	private ImageView cameraButton, searchButton, hashtagButton, colorButton, removeButton;
	private ImageView backButton;
	private TextView publishButton;
	private Bitmap bitmap, drawingBitmap;
	private File outputFile, cameraFile;
	private Drawable selectedCircleDrawable;
	/**
	 * Hashtags offered by the server; it starts empty so updateHashtagSelection loops zero times
	 * before hashtagChecked exists.
	 */
	ArrayList<Hashtag> hashtags;
	/**
	 * Parallel to hashtags: entry i is true when the text contains a space, '#' and tag i. It
	 * stays null until the hashtag request succeeds.
	 */
	boolean[] hashtagChecked;
	Tools tools;
	EditText editText;
	private String deepLinkText;
	private UploadNotifier uploadRequest;
	RelativeLayout progressBar;

	/**
	 * colorItemsWithNone holds the none option, the standard color, then the resource colors;
	 * colorItems is the same without none, so position p in the first list is p - 1 in the second.
	 * The list with none is shown only while an image is set.
	 */
	private ArrayList<ColorOption> colorItemsWithNone, colorItems;
	/**
	 * Which adapter listView holds. The show methods do nothing when already in their mode, so
	 * code that must rebuild the list sets this to NONE first.
	 */
	PublishMode mode = PublishMode.NONE;
	/**
	 * Position in the color list being shown. With no image, 0 is the standard color; with an
	 * image, 0 is none and means no tint.
	 */
	int colorIndex = 0;

	/**
	 * The arguments carry the deep-link text only when it is non-empty. The fragment replaces the
	 * container's content and joins the back stack, which the later back-stack pops undo.
	 */
	public static void show(FragmentManager fragmentManager, String text)
	{
		Bundle extras = new Bundle();
		if (!VictoriousHelper.isEmpty(text))
		{
			extras.putSerializable("deeplinktext", text);
		}
		PublishTextOnlyFragment instance = new PublishTextOnlyFragment();
		instance.setArguments(extras);
		final FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.fragment_container, instance);
		transaction.addToBackStack(null).commit();
	}

	public PublishTextOnlyFragment()
	{
		this.setHomeNav(true);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup fragmentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_publish_textonly, null);
		progressBar = (RelativeLayout) fragmentLayout.findViewById(R.id.fragment_publish_progressbar);
		topBar = (RelativeLayout) fragmentLayout.findViewById(R.id.fragment_publish_top);
		backButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_back);
		publishButton = (TextView) fragmentLayout.findViewById(R.id.fragment_publish_publish);
		textImage = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_image);
		editText = (EditText) fragmentLayout.findViewById(R.id.fragment_publish_edit);
		middleLayout = (FrameLayout) fragmentLayout.findViewById(R.id.fragment_publish_middle);
		listView = (ListView) fragmentLayout.findViewById(R.id.fragment_publish_list);
		cameraButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_camera);
		searchButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_search);
		hashtagButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_hashtag);
		colorButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_color);
		removeButton = (ImageView) fragmentLayout.findViewById(R.id.fragment_publish_text_remove);
		imageOptions = (LinearLayout) fragmentLayout.findViewById(R.id.fragment_publish_text_image_options);
		emptyView = (TextView) fragmentLayout.findViewById(R.id.fragment_publish_textonly_empty);
		listView.setEmptyView(emptyView);
		// Camera and search buttons share one accent-tinted circle; selectedCircleDrawable is a
		// second instance that moves between the hashtag and color buttons to mark the open
		// picker.
		final Drawable selectedBackground = getResources().getDrawable(R.drawable.circle_fill);
		selectedBackground.setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);
		cameraButton.setBackground(selectedBackground);
		searchButton.setBackground(selectedBackground);
		selectedCircleDrawable = getResources().getDrawable(R.drawable.circle_fill);
		selectedCircleDrawable.setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);

		// The middle area and the image are made square, each side equal to tools.width().
		final ViewGroup.LayoutParams middleParams = middleLayout.getLayoutParams();
		middleParams.height = middleParams.width = tools.width();
		middleLayout.setLayoutParams(middleParams);

		final ViewGroup.LayoutParams imageLayoutParams = textImage.getLayoutParams();
		imageLayoutParams.height = imageLayoutParams.width = tools.width();
		textImage.setLayoutParams(imageLayoutParams);

		textImage.setBackgroundColor(Styles.standardBackgroundColor);

		// The progress bar stays up until the hashtag request ends; its empty click listener makes
		// it consume taps meant for the controls beneath.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// do nothing
			}
		});

		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		publishButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				publish();
			}
		});

		cameraButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCameraWorkspace();
			}
		});
		searchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openImageSearch();
			}
		});

		removeButton.setVisibility(View.GONE);
		imageOptions.setVisibility(View.VISIBLE);
		removeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearImage();
			}
		});

		hashtagButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHashtagPicker();
			}
		});
		colorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showColorPicker();
			}
		});

		editText.setTypeface(Styles.textFont.getTypeface());
		tools.setTextSize(editText, Styles.textFont.getFontSize());
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setHintTextColor(Color.WHITE);
		editText.setHint(getResources().getString(R.string.textonlyhint));
		// deepLinkText is null unless the arguments carried non-empty text.
		editText.setText(deepLinkText);

		editText.setFilters(textFilters);
		editText.addTextChangedListener(textWatcher);

		fragmentLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// do nothing
			}
		});
		// mode is still NONE here, so this attaches the color adapter and opens with the color
		// picker selected.
		showColorPicker();
		editText.requestFocus();
		// The keyboard is asked for after 200 ms, once the view is attached and the field holds
		// focus; asking at once may do nothing. It goes through the activity kept at creation,
		// which is still there when the screen has been left in the meantime.
		editText.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				final InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(editText, 0);
			}
		}, 200);
		return fragmentLayout;
	}

	public void publish()
	{
		// Empty text publishes nothing and keeps the screen open.
		if (editText.getText().length() > 0)
		{
			VictoriousHelper.hideKeyboard(activity, editText);
			TextOnlyUpload textOnlyUpload = new TextOnlyUpload();
			textOnlyUpload.setContent(editText.getText().toString());
			outputFile = null;
			if (bitmap != null)
			{
				// If no color effect is applied,
				// just use the original file.
				if (colorIndex == 0)
				{
					outputFile = cameraFile;
				}
				else
				{
					// With a tint, the view's drawing cache is copied so the saved file holds the
					// image as tinted on screen.
					textImage.setDrawingCacheEnabled(true);
					drawingBitmap = Bitmap.createBitmap(textImage.getDrawingCache());
					outputFile = VictoriousHelper.saveBitmapToTempFile(drawingBitmap);
				}
				textOnlyUpload.setBackgroundImage(outputFile.getAbsolutePath());
			}
			else
			{
				// With no image, colorIndex points straight into colorItems; for example 0 gives
				// the standard background color.
				textOnlyUpload.setBackgroundColor(colorItems.get(colorIndex).getColor());
			}
			// The request id is the output file's name when that file exists; otherwise it is the
			// current time in milliseconds as a string.
			String requestId = (outputFile != null && outputFile.exists()) ? outputFile.getName() : ""
				+ System.currentTimeMillis();
			uploadRequest = new UploadNotifier(activity, requestId, textOnlyUpload);
			Requests.uploadTextOnly(uploadRequest, textOnlyUpload);
			// The screen closes right after the upload is handed to Requests.
			activity.getFragmentManager().popBackStackImmediate();
		}
	}

	/**
	 * Deletes every occurrence of a space, '#' and the tag; replaceAll reads that string as a
	 * regular expression. Setting the text runs the text watcher, which recomputes hashtagChecked.
	 */
	public void removeHashtag(int position)
	{
		String hashtag = " #" + hashtags.get(position).getTag();
		String text = editText.getText().toString();
		if (text.indexOf(hashtag) != -1)
		{
			text = text.replaceAll(hashtag, "");
		}
		editText.setText(text);
	}

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState)
	{
		// Runs before the view is built: tools and both color lists are needed by
		// createContentView.
		hashtags = new ArrayList<Hashtag>();
		activity = getActivity();
		tools = new Tools(activity);
		Resources res = getResources();

		// Example: with three resource colors, colorItems ends with four entries and
		// colorItemsWithNone with five, the none entry at position 0.
		colorItemsWithNone = new ArrayList<ColorOption>();
		colorItems = new ArrayList<ColorOption>();
		colorItemsWithNone.add(0, new ColorOption(res.getString(R.string.nocolor), null));
		// colorItems are everything BUT the choice "none"
		colorItems = new ArrayList<ColorOption>();
		ColorOption defaultColor = new ColorOption(res.getString(R.string.standardcolor), Styles.standardBackgroundColor);
		colorItems.add(defaultColor);
		colorItemsWithNone.add(defaultColor);

		String[] colorTitles = res.getStringArray(R.array.pto_color_titles);
		int[] colorValues = res.getIntArray(R.array.pto_color_values);
		// colorValues must have at least as many entries as colorTitles; title i pairs with value
		// i.
		for (int i = 0; i < colorTitles.length; i++)
		{
			ColorOption co = new ColorOption(colorTitles[i], colorValues[i]);
			colorItems.add(co);
			colorItemsWithNone.add(co);
		}

		final Bundle extras = this.getArguments();
		if (extras != null && !Utils.isEmpty(extras.getString("deeplinktext")))
		{
			deepLinkText = extras.getString("deeplinktext");
		}
	}

	/**
	 * A checked tag shows the check mark and an accent-filled circle; an unchecked one hides the
	 * check and shows a white outline circle. position indexes hashtagChecked directly.
	 */
	public void updateHashtagItem(View item, int position)
	{
		ImageView image = (ImageView) item.findViewById(R.id.fragment_publish_textonly_hashtag_item_image);
		ImageView checkImage = (ImageView) item.findViewById(R.id.fragment_publish_textonly_hashtag_item_check);
		if (hashtagChecked[position])
		{
			checkImage.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.circle_fill);
			image.setColorFilter(Styles.accentColor);
		}
		else
		{
			checkImage.setVisibility(View.GONE);
			image.setImageResource(R.drawable.circle_stroke_white);
			image.setColorFilter(Color.WHITE);
		}
	}

	public void openImageSearch()
	{
		startActivityForResult(new Intent(getActivity(), ImageSearchActivity.class),
			ScreenType.IMAGE_SEARCH.requestCode);
	}

	/**
	 * Opens the camera workspace for an image; the result comes back in
	 * onActivityResult under the camera request code.
	 */
	public void openCameraWorkspace()
	{
		WorkspaceActivity.launchForResult(this, null, null, ScreenType.CAMERA.requestCode,
			MediaCreationMode.IMAGE);
	}

	@Override
	public boolean onBackPressed()
	{
		// hide the keyboard and send the user back.
		VictoriousHelper.hideKeyboard(activity, editText);
		activity.getFragmentManager().popBackStackImmediate();
		return true;
	}

	/**
	 * Resetting mode to NONE forces showColorPicker to rebuild with colorItems, which has no none
	 * entry, and colorIndex 0 then paints the standard background color.
	 */
	public void clearImage()
	{
		textImage.setImageDrawable(null);
		textImage.clearColorFilter();
		bitmap = null;
		removeButton.setVisibility(View.GONE);
		mode = PublishMode.NONE;
		colorIndex = 0;
		showColorPicker();
		updateColorFilter();
	}

	/**
	 * Without an image the view background takes the color directly; with one, the tint comes from
	 * colorItems at colorIndex - 1 because the shown list has none at 0. Example: colorIndex 2 in
	 * the with-none list is colorItems[1].
	 */
	public void updateColorFilter()
	{
		if (bitmap == null)
		{
			textImage.setBackgroundColor(colorItems.get(colorIndex).getColor());
		}
		else
		{
			if (colorIndex == 0)
			{
				textImage.clearColorFilter();
			}
			else
			{
				// index 0 is "none" in the list shown with an image; tint at reduced alpha
				textImage.setColorFilter(colorItems.get(colorIndex - 1).getColor() & 0x99FFFFFF);
			}
		}
	}

	/**
	 * A tag counts as chosen only when a space precedes it, so a tag at the very start of the text
	 * stays unchecked.
	 */
	public void updateHashtagSelection()
	{
		String editTextString = editText.getText().toString();
		for (int i = 0; i < hashtags.size(); i++)
		{
			if (editTextString.contains(" #" + hashtags.get(i).getTag()))
			{
				hashtagChecked[i] = true;
			}
			else
			{
				hashtagChecked[i] = false;
			}
		}
	}

	/**
	 * Walks the rows on screen; child i is the row for adapter position firstVisible + i. Only
	 * those rows are redrawn, since rows bound later get their state from HashtagAdapter.
	 */
	public void updateVisibleHashtags()
	{
		for (int i = 0; i <= listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); i++)
		{
			View visibleItem = listView.getChildAt(i);
			updateHashtagItem(visibleItem, listView.indexOfChild(visibleItem) + listView.getFirstVisiblePosition());
		}
	}

	/**
	 * Only rows now on screen are reset; rows bound later get their background from ColorAdapter,
	 * which compares against colorIndex.
	 */
	public void clearColorSelection()
	{
		for (int i = 0; i < listView.getChildCount(); i++)
		{
			listView.getChildAt(i).setBackgroundColor(0xFF333333);
		}
	}

	public void clearButtonBackgrounds()
	{
		colorButton.setBackground(null);
		hashtagButton.setBackground(null);
	}

	/**
	 * The list shown depends on whether an image is set, so a tap sets colorIndex to a position in
	 * that list and the highlight and tint follow at once.
	 */
	public void showColorPicker()
	{
		if (mode != PublishMode.COLOR)
		{
			clearButtonBackgrounds();
			colorButton.setBackground(selectedCircleDrawable);
			mode = PublishMode.COLOR;
			ColorAdapter colorAdapter;
			if (bitmap == null)
			{
				colorAdapter = new ColorAdapter(this, activity, colorItems);
			}
			else
			{
				colorAdapter = new ColorAdapter(this, activity, colorItemsWithNone);
			}
			listView.setAdapter(colorAdapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id)
				{
					// All visible highlights are cleared first so only the tapped row keeps the
					// accent color.
					clearColorSelection();
					colorIndex = position;
					selectedView.setBackgroundColor(Styles.accentColor);
					updateColorFilter();
				}
			});
			colorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A tap on a checked tag removes it from the text; otherwise a space, '#' and the tag are
	 * appended. Setting the text runs the watcher, which updates hashtagChecked before the tapped
	 * row is redrawn.
	 */
	public void showHashtagPicker()
	{
		if (mode != PublishMode.HASHTAG)
		{
			clearButtonBackgrounds();
			hashtagButton.setBackground(selectedCircleDrawable);
			mode = PublishMode.HASHTAG;
			HashtagAdapter hashtagAdapter = new HashtagAdapter(this, activity, hashtags);
			listView.setAdapter(hashtagAdapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long id)
				{
					if (hashtagChecked[position])
					{
						removeHashtag(position);
					}
					else
					{
						String text = editText.getText().toString() + " #" + hashtags.get(position).getTag();
						editText.setText(text);
					}
					updateHashtagItem(selectedView, position);
				}
			});
			hashtagAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both image sources reset mode and colorIndex so showColorPicker rebuilds with the none
		// option first and the image starts untinted.
		if (requestCode == ScreenType.CAMERA.requestCode)
		{
			if (resultCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK)
			{
				cameraFile = VictoriousHelper.getFileFromIntent(data);
				if (cameraFile != null && cameraFile.exists())
				{
					mode = PublishMode.NONE;
					colorIndex = 0;
					bitmap = Styles.decodeBitmap(cameraFile);
					textImage.setImageBitmap(bitmap);
					removeButton.setVisibility(View.VISIBLE);

					showColorPicker();
					updateColorFilter();
				}
			}
		}
		else if (requestCode == ScreenType.IMAGE_SEARCH.requestCode && resultCode == Activity.RESULT_OK)
		{
			// Image search returns the image location as a URI string in the 'data' extra; only
			// its path is used.
			Uri imageUri = Uri.parse(data.getStringExtra("data"));
			cameraFile = new File(imageUri.getPath());
			if (cameraFile.exists())
			{
				mode = PublishMode.NONE;
				colorIndex = 0;
				bitmap = Styles.decodeBitmap(cameraFile);
				textImage.setImageBitmap(bitmap);
				removeButton.setVisibility(View.VISIBLE);

				showColorPicker();
				updateColorFilter();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Full screen is set on each resume and cleared on stop.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Starts the hashtag request once the view exists; the progress bar is hidden whether it
	 * succeeds or fails.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ApiCallback<List<Hashtag>> discoverHashtagsCallback = new ApiCallback<List<Hashtag>>()
		{
			@Override
			public void onSuccess(List<Hashtag> results)
			{
				setHashtags(results);
			}

			@Override
			public void onFailure(ServiceException exception)
			{
				progressBar.setVisibility(View.GONE);
				DebugLog.error("Victorious:PublishTextOnlyFragment",
					"error loading hashtags," + exception.getMessage());
			}

			private void setHashtags(List<Hashtag> results)
			{
				progressBar.setVisibility(View.GONE);
				// The list is copied and a same-length all-false array replaces hashtagChecked, so
				// the two stay index-aligned.
				PublishTextOnlyFragment.this.hashtags = new ArrayList<Hashtag>(results);
				hashtagChecked = new boolean[PublishTextOnlyFragment.this.hashtags.size()];
			}
		};
		Requests.discoverHashtags(discoverHashtagsCallback);
	}

	/**
	 * On each change the whole text gets a white background span, old foreground spans are removed
	 * and each hashtag match is recolored with the accent color, so the highlighting always
	 * matches the current text.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			editText.getText().setSpan(new BackgroundColorSpan(Color.WHITE), 0, editText.getText().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan[] spans = editText.getText().getSpans(0, editText.getText().length(), ForegroundColorSpan.class);
			for (int i = 0; i < spans.length; i++)
			{
				editText.getText().removeSpan(spans[i]);
			}
			Matcher matcher = VictoriousHelper.matchHashtags(s);
			while (matcher.find())
			{
				editText.getText().setSpan(new ForegroundColorSpan(Styles.accentColor), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			updateHashtagSelection();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Rows are redrawn only while the hashtag list is shown, since color rows have no
			// check views.
			if (mode == PublishMode.HASHTAG)
			{
				updateVisibleHashtags();
			}
		}
	};
}
