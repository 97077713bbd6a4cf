/*
 * Dialog that sells one vote type through in-app billing. init must be called before the dialog is
 * shown, because onCreate reads voteType, activity and voteView. onCreate lays out the page, takes
 * the product id from the vote type and starts billing setup. A successful setup triggers an
 * inventory query. When the product's details arrive, the spinner is hidden and the purchase
 * button shows the description and price. Pressing it launches the purchase flow, whose result
 * goes to PurchaseFinishedListener. The BillingHelper is static and shared. Every error path goes
 * through onPurchaseError, which releases the helper and closes the dialog.
 */
package com.daltaro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.adapter.VoteButtonView;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Owner;
import com.daltaro.model.VoteType;
import com.daltaro.thirdparty.billing.BillingHelper;
import com.daltaro.thirdparty.billing.BillingResult;
import com.daltaro.thirdparty.billing.BillingSetupListener;
import com.daltaro.thirdparty.billing.Inventory;
import com.daltaro.thirdparty.billing.InventoryListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.Resource;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchaseDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    static final String TAG = "Lumen:" + PurchaseDialog.class.getName();
    /**
     * Static, so it outlives the dialog; the dialog is dismissed right after launching the
     * purchase flow. It is replaced each time a dialog starts setup and set to null by
     * releaseBilling.
     */
    static BillingHelper billingHelper;

    private VoteType voteType;
    private ImageView largeIcon;
    private ImageView avatarImage;
    private TextView creatorNameText;
    TextView speechBubbleText;
    private TextView titleText;
    private ImageView speechBubbleImage;
    Button purchaseButton;
    VoteButtonView voteView;

    /**
     * Holds only this dialog's product id, added in startBillingSetup. launchPurchase does nothing
     * while the list is empty.
     */
    List<String> skuList = new ArrayList<>();
    /**
     * Set in onCreate from the vote type; PurchaseFinishedListener reads it to record and track
     * the purchase.
     */
    String productId;

    /**
     * Points at this dialog so PurchaseFinishedListener can dismiss it.
     */
    Dialog self;

    /**
     * Returns the current billing helper.
     *
     * @return billingHelper
     */
    public static BillingHelper getBillingHelper() {
        // Returns null before setup has created a helper or after releaseBilling.
        return billingHelper;
    }

    /**
     * Delegate method for receiving details for the specific product specified by sku number
     */
    InventoryListener inventoryListener = new InventoryListener(){

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            // Three checks run in order: query failure, null inventory, missing product details.
            // Any one of them ends in onPurchaseError. The button is shown and enabled only when
            // the product's details are present.
            if (result.isFailure()) {
                // Oh noes, there was a problem querying from the store.
                onPurchaseError("Query for the inventory failed in the mQueryFinishedListener");
                return;
            }
            if (inv == null) {
                onPurchaseError("The inventory is null in mQueryFinishedListener");
                return;
            }
            // Get the details of the product with the corresponding sku NUMBER
            if(inv.getSkuDetails(productId) == null){
                String errorMessage = "The product with product ID " + productId +
                        " was not returned in the IAB on-query-finished listener. This product " +
                        "possibly doesn't exist in the Google Play Developer Console";
                onPurchaseError(errorMessage);
            } else {
                //update the UI with the correct strings so long as the necessty data was returned
                findViewById(R.id.progress).setVisibility(View.GONE);
                purchaseButton.setVisibility(View.VISIBLE);
                purchaseButton.setEnabled(true);

                speechBubbleText.setText(inv.getSkuDetails(productId).getDescription());
                purchaseButton.setText(Resource.getString(R.string.unlock_for_price, inv.getSkuDetails(productId).getPrice()));
            }
        }
    };


    /**
     * The message is logged only when non-empty. The user notice is skipped if the activity is
     * finishing. Billing is always released and the dialog always dismissed.
     */
    final void onPurchaseError(String s) {
        if (Utils.isEmpty(s) == false)
            DebugLog.error(TAG, s);
        if (activity.isFinishing() == false) {
            Styles.showMessage(activity, Resource.getString(R.string.error_issue_with_purchase));
        }
        releaseBilling();
        dismiss();
    }

    public PurchaseDialog(Context context) {
        super(context);
    }
    
    private void bindViews() {
    	largeIcon = (ImageView) findViewById(R.id.large_icon);
    	avatarImage = (ImageView) findViewById(R.id.avatar);
    	speechBubbleText = (TextView) findViewById(R.id.speech_bubble_text);
    	titleText = (TextView) findViewById(R.id.name);
    	purchaseButton = (Button) findViewById(R.id.purchase_btn);
    	// Hidden and disabled until the inventory query supplies a price.
    	purchaseButton.setVisibility(View.GONE);
        purchaseButton.setEnabled(false);
        speechBubbleImage = (ImageView) findViewById(R.id.speech_bubble_image);
        creatorNameText = (TextView) findViewById(R.id.creator_name);
    }

    /**
     * set the view and initialize the billing client in setup
     */
    private void startBillingSetup() {
        skuList.add(this.productId);
        billingHelper = new BillingHelper(activity, activity.getResources().getString(R.string.google_play_key));

        // The progress view stays up until the inventory result arrives or an error closes the
        // dialog.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).bringToFront();

        //start the connection to Google Play
        billingHelper.startSetup(new BillingSetupListener(){
            @Override
            public void onIabSetupFinished(BillingResult result) {
                // Quit on a failed setup.
                if (!result.isSuccess()) {
                    DebugLog.error(TAG, "Problem setting up In-app Billing: " + result);
                    //release the Google Play connection and notify user there is an error
                    releaseBilling();
                    onPurchaseError(Resource.getString(R.string.error_connectiong_to_google_store));
                    return;
                }

                DebugLog.info(TAG, "successfully connected to Google Play Billing Services");

                //once connected then query for the product inventory so you can update the view with pricing and descrip (asynhronously)
                billingHelper.resetAsyncFlag();
                try {
                    billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
                } catch (IllegalStateException e) {
                    DebugLog.warn(TAG, "IabHelper queryInventoryAsync illegal state exception", e);
                    onPurchaseError(Resource.getString(R.string.error_issue_with_purchase));
                }
            }
        });
    }

    /**
     * If there is a product sku to purchase the make the call
     */
    private void launchPurchase() {
        if(!skuList.isEmpty()) {
            // A null helper means an earlier error already released it, so the purchase is
            // reported as failed.
            if (billingHelper == null) {
                DebugLog.error(TAG, "The sIabHelper is not bound. Possible an error in querying caused the " +
                        "sIabHelper to unbind");
                onPurchaseError(Resource.getString(R.string.error_issue_with_purchase));
            } else {
                billingHelper.resetAsyncFlag();
                try {
                    // The request code comes from ScreenType.IN_APP_BILLING, and the extra payload
                    // argument is null.
                    billingHelper.launchPurchaseFlow(activity, productId, ScreenType.IN_APP_BILLING.requestCode, new PurchaseFinishedListener(this), null);
                } catch (IllegalStateException e) {
                    DebugLog.warn(TAG, "IabHelper launchPurchaseFlow illegal state exception", e);
                    onPurchaseError(Resource.getString(R.string.error_issue_with_purchase));
                }
            }
        }
    }

    /**
     * Can be called any number of times; the helper is disposed only when present.
     */
    final void releaseBilling() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Pass the activity in which the purchase was initiated, the vote type to buy
     * and the vote view to update after the purchase.
     */
    public void init(Context activity, VoteType voteType, View voteView) {
        // The casts require an Activity and a VoteButtonView; any other type throws
        // ClassCastException here.
        this.voteType = voteType;
        this.activity = (Activity) activity;
        this.voteView = (VoteButtonView) voteView;
    }

    @Override
    public void onClick(View v) {
        // The close button and the purchase button both call this. The dialog closes in both
        // cases, after the purchase flow has started.
        if (v.getId() == R.id.purchase_btn) {
            launchPurchase();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before bindViews, because findViewById reads from it.
        super.setContentView(R.layout.purchase_page);
        self = this;
        bindViews();

        //Make the main container two thirds of the screen height
        Display d = getWindow().getWindowManager().getDefaultDisplay();  // get the display
        Point p = new Point();   // make a new point
        d.getSize(p);
        RelativeLayout main_container = (RelativeLayout) findViewById(R.id.main_container);
        ViewGroup.LayoutParams params = main_container.getLayoutParams();
        // The container height is two thirds of the display height; for example, 1920 gives 1280.
        params.height = ((int) p.y * 2)/3;
        findViewById(R.id.close_btn).setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        Drawable resourceDrawable = Resource.getImage(R.drawable.speech_bubble);
        // MULTIPLY tints the speech bubble drawable with bubbleColor.
        resourceDrawable.setColorFilter(Styles.bubbleColor, PorterDuff.Mode.MULTIPLY);

        speechBubbleImage.setImageDrawable(resourceDrawable);

        ImageLoader.getInstance().displayImage(voteType.getIconLarge().getImageUrl(), largeIcon);

        titleText.setText(voteType.getVoteTypeName().toUpperCase(Locale.getDefault()));
        
        titleText.setTypeface(Styles.subtitleStyle.getTypeface());
        speechBubbleText.setTypeface(Styles.bubbleTextStyle.getTypeface());
        speechBubbleText.setTypeface(Styles.bubbleTextStyle.getTypeface());
        purchaseButton.setTypeface(Styles.buttonFont.getTypeface());

        Owner owner = Model.getInstance().getInitData().getOwner();

        // Owner data is optional. A missing avatar or name leaves those views as the layout
        // defines them.
        if (owner != null) {
            if (owner.getProfileImage() != null) {
                Styles.loadImage(avatarImage, owner.getProfileImage(), Styles.avatarSize);
            }
            if(owner.getName() != null) {
                creatorNameText.setText(owner.getName());
            }
        } else {
            DebugLog.error(TAG, "The owner object is null in the PurchaseDialog");
        }

        //when we created it, we set the skuNumber for this product
        productId = voteType.getGooglePlayProductId();
        startBillingSetup();
    }
}
