/*
 * Loads the image file named in its arguments, shows it under a live TextView preview, and on Done
 * renders the same text into a bitmap copy with Canvas and StaticLayout. Clicks in the type and
 * font lists and every text change go through updateOverlay, which keeps the preview, field
 * visibility and list highlights in step with selectedTypeIndex and selectedFontIndex. finishEdit
 * and drawOverlay read the same indices and fonts array, so preview and output share typeface and
 * casing. The host, if it implements MediaUploadListener, gets either onUploadComplete or
 * onUploadFailed.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Font;
import com.daltaro.model.MediaUpload;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Image editor of the workspace: shows the picked image and lets the user put a meme caption
 * (bottom, outlined capitals) or a quote (centred over a dimmed image) on it, in a chosen font.
 * Done writes the edited image to a file and hands it to the host as a MediaUpload; back cancels.
 */
public class EditImageFragment extends PublishFragment
{
	/** Overlay types offered, in list order. */
	private static final OverlayType[] TYPES = { OverlayType.NONE, OverlayType.MEME, OverlayType.QUOTE };

	/** Font families offered, in list order. */
	private static final String[] FONT_FAMILIES = { "sans-serif", "serif", "monospace" };

	/** Longest side of the edited image, in pixels. */
	private static final int MAX_SIZE = 1280;

	/**
	 * Null when the activity does not implement MediaUploadListener; Done and back then still run
	 * but report nothing.
	 */
	private MediaUploadListener listener;
	/**
	 * Read from the arguments in onFragmentCreate and decoded again each time the preview or the
	 * output is built.
	 */
	private File imageFile;
	/**
	 * Index-aligned with FONT_FAMILIES and with the font list rows, so selectedFontIndex picks
	 * both the label and the typeface.
	 */
	private Font[] fonts;

	private EditText textField;
	private TextView overlayView;
	private ListView typeList;
	private ListView fontList;

	public EditImageFragment()
	{
		// The editor has its own top bar.
		setHomeNav(true);
	}

	public static void show(FragmentManager fm, File file, OverlayType overlay)
	{
		// Kept in arguments so the file and overlay survive the fragment being recreated; a null
		// overlay is stored as NONE.
		Bundle args = new Bundle();
		args.putSerializable("file", file);
		args.putSerializable("overlay", overlay == null ? OverlayType.NONE : overlay);

		EditImageFragment fragment = new EditImageFragment();
		fragment.setArguments(args);
		// On the back stack, so popping it returns to the previous screen in the container.
		fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof MediaUploadListener)
		{
			listener = (MediaUploadListener) activity;
		}
	}

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState)
	{
		imageFile = (File) getArguments().getSerializable("file");
		OverlayType overlay = (OverlayType) getArguments().getSerializable("overlay");
		// Maps the overlay argument to its TYPES position; a value not in TYPES leaves
		// selectedTypeIndex unchanged.
		for (int i = 0; i < TYPES.length; i++)
		{
			if (TYPES[i] == overlay)
			{
				selectedTypeIndex = i;
			}
		}

		fonts = new Font[FONT_FAMILIES.length];
		for (int i = 0; i < FONT_FAMILIES.length; i++)
		{
			fonts[i] = new Font();
			fonts[i].setFontName(FONT_FAMILIES[i]);
			// Every font shares the item font size and is bold; only the family differs.
			fonts[i].setFontSize(Styles.itemFont.getFontSize());
			fonts[i].setTypeface(Typeface.create(FONT_FAMILIES[i], Typeface.BOLD));
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		tools = Tools.createNoIdInstance(activity);

		TopBar topBar = new TopBar(activity, 0);
		topBar.setBackListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		topBar.addTextButton(R.string.done, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishEdit();
			}
		});

		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The preview bitmap is decoded once here; finishEdit decodes the file again rather than
		// reusing it.
		imageView.setImageBitmap(decodeImage());

		overlayView = new TextView(activity);
		overlayView.setTextColor(Color.WHITE);
		overlayView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
		overlayView.setPadding(Styles.paddingLarge, Styles.paddingLarge, Styles.paddingLarge, Styles.paddingLarge);
		tools.setTextSize(overlayView, Styles.headlineFont.getFontSize());

		FrameLayout preview = new FrameLayout(activity);
		preview.setBackgroundColor(Color.BLACK);
		preview.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		preview.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		textField = new EditText(activity);
		textField.setHint(Resource.getString(R.string.msg_type_x_here, Resource.getString(R.string.caption)));
		textField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit refreshes the preview, so it tracks the text as typed.
				updateOverlay();
			}
		});

		ArrayList<JSONObject> types = new ArrayList<>();
		for (OverlayType type : TYPES)
		{
			try
			{
				// Locale.US keeps the lowercase names the same under every device locale, giving
				// none, meme and quote in TYPES order.
				types.add(new JSONObject().put("name", type.name().toLowerCase(Locale.US)));
			}
			catch (JSONException e)
			{
				// Any JSONException from put is rethrown unchecked, which stops view creation.
				throw new IllegalStateException(e);
			}
		}
		typeList = new ListView(activity);
		typeList.setAdapter(new PublishTypeAdapter(this, activity, types));
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row position equals the TYPES index because the adapter's list was built from
				// TYPES in order.
				selectedTypeIndex = position;
				updateOverlay();
			}
		});

		String[] fontLabels = new String[fonts.length];
		for (int i = 0; i < fonts.length; i++)
		{
			fontLabels[i] = fonts[i].getFontName();
		}
		fontList = new ListView(activity);
		fontList.setAdapter(new FontAdapter(this, activity, fontLabels, fonts));
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row position indexes fonts directly because fontLabels was built from it in
				// order.
				selectedFontIndex = position;
				updateOverlay();
			}
		});

		LinearLayout pickers = new LinearLayout(activity);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setBackgroundColor(Color.BLACK);
		pickers.addView(typeList, Tools.linearParam(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		pickers.addView(fontList, Tools.linearParam(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		// Eats the taps meant for the screens below.
		layout.setClickable(true);
		layout.addView(topBar);
		layout.addView(preview, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(textField, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The picker row has a fixed height; the preview takes the rest through weight 1.
		layout.addView(pickers, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, tools.px(150)));

		// Called last because it reads textField, fontList, overlayView and both adapters, which
		// only now all exist.
		updateOverlay();
		return layout;
	}

	private OverlayType getOverlayType()
	{
		return TYPES[selectedTypeIndex];
	}

	/**
	 * Shows the text over the preview as it will be drawn, and the text field and fonts only when
	 * an overlay is chosen.
	 */
	private void updateOverlay()
	{
		OverlayType type = getOverlayType();
		// The type list stays visible for every type, so NONE can be left again.
		int visibility = type == OverlayType.NONE ? View.GONE : View.VISIBLE;
		textField.setVisibility(visibility);
		fontList.setVisibility(visibility);
		overlayView.setVisibility(visibility);

		String text = textField.getText().toString();
		// The preview uppercases with the default locale exactly as drawOverlay does, but shows
		// untrimmed text while the output uses trimmed text.
		overlayView.setText(type == OverlayType.MEME ? text.toUpperCase(Locale.getDefault()) : text);
		overlayView.setGravity(type == OverlayType.MEME ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
		overlayView.setTypeface(fonts[selectedFontIndex].getTypeface());

		((PublishTypeAdapter) typeList.getAdapter()).notifyDataSetChanged();
		((FontAdapter) fontList.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Decodes the image scaled down so its longest side is about MAX_SIZE.
	 */
	private Bitmap decodeImage()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so no pixel memory is spent choosing
		// the sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		// A sample size of 2 halves each side, so a 4000 by 3000 file would decode at 2000 by
		// 1500.
		options.inSampleSize = VictoriousHelper.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
		options.inJustDecodeBounds = false;
		// Returns null when the file cannot be decoded, which finishEdit treats as a failed edit.
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
	}

	private void cancel()
	{
		VictoriousHelper.hideKeyboard(getActivity(), textField);
		if (listener != null)
		{
			// Backing out is reported through the same onUploadFailed call as a failed save.
			listener.onUploadFailed();
		}
	}

	/**
	 * Draws the overlay into a copy of the image, saves it and passes it to the host; an image that
	 * cannot be read or saved counts as a failed edit.
	 */
	private void finishEdit()
	{
		VictoriousHelper.hideKeyboard(getActivity(), textField);
		Bitmap source = decodeImage();
		File output = null;
		String text = textField.getText().toString().trim();
		OverlayType type = getOverlayType();

		if (source != null)
		{
			// Copied to a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable
			// bitmap, and decoded bitmaps need not be mutable.
			Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
			// With NONE or empty text the image is saved unchanged apart from resampling.
			if (type != OverlayType.NONE && !text.isEmpty())
			{
				drawOverlay(new Canvas(result), result.getWidth(), result.getHeight(), type, text);
			}
			// A null result here is handled below as a failed edit.
			output = VictoriousHelper.saveBitmapToTempFile(result);
		}

		// Without a listener the file is still written, but nobody is told.
		if (listener == null)
		{
			return;
		}
		if (output == null)
		{
			listener.onUploadFailed();
			return;
		}

		MediaUpload upload = new MediaUpload();
		upload.setMediaData(output.getAbsolutePath());
		// Same condition as the drawing step, so the tool type is set only when text was really
		// drawn.
		if (type != OverlayType.NONE && !text.isEmpty())
		{
			upload.setTextToolType(type == OverlayType.MEME ? MediaUpload.MEDIA_TEXT_TOOL_TYPE_MEME
					: MediaUpload.MEDIA_TEXT_TOOL_TYPE_QUOTE);
		}
		listener.onUploadComplete(upload);
	}

	private void drawOverlay(Canvas canvas, int width, int height, OverlayType type, String text)
	{
		// Sizes scale with the bitmap width: at 1280 px the margin is 64, meme text 128, quote
		// text about 106.7, the outline about 10.7, and lines wrap at 1152.
		int margin = width / 20;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(fonts[selectedFontIndex].getTypeface());

		if (type == OverlayType.MEME)
		{
			text = text.toUpperCase(Locale.getDefault());
			paint.setTextSize(width / 10f);
		}
		else
		{
			// A quote sits on a dimmed image.
			canvas.drawColor(0x66000000);
			paint.setTextSize(width / 12f);
		}

		StaticLayout layout = new StaticLayout(text, paint, width - 2 * margin, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
		// A meme's last line sits one margin above the image bottom; a quote is centred, so with
		// height 960 and a 300 px layout it starts at 330.
		float top = type == OverlayType.MEME ? height - margin - layout.getHeight() : (height - layout.getHeight()) / 2f;

		// save and restore undo the translate, so later drawing on this canvas is not shifted.
		canvas.save();
		canvas.translate(margin, top);
		if (type == OverlayType.MEME)
		{
			// Meme captions get a black outline under the white fill.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(width / 120f);
			paint.setColor(Color.BLACK);
			layout.draw(canvas);
			paint.setStyle(Paint.Style.FILL);
		}
		// Runs for both types; for a meme it is the second pass, after the style is set back to
		// FILL.
		paint.setColor(Color.WHITE);
		layout.draw(canvas);
		canvas.restore();
	}
}
