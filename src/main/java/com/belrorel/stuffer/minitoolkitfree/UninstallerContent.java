/*
 * Builds the app-uninstall tab. Each package held by UninstallData gets one inflated row stored in
 * packageMap, and a size-ordered id list decides which rows are attached to the vertical layout.
 * setupPackages rebuilds both from scratch on setup, resume, refresh and after an uninstall
 * result, while filter rebuilds only the id list from the search text. clear and display touch
 * views only while the cached current tab is this tab. Refresh and per-row uninstall presses reach
 * buttonPressed through PressButton, and the search box's touch and text listeners wipe its
 * placeholder and trigger filtering.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrorel.stuffer.minitoolkitfree.button.ButtonContainer;
import com.belrorel.stuffer.minitoolkitfree.button.PressButton;
import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Locale;

public class UninstallerContent extends BaseContent implements ButtonContainer, View.OnTouchListener{

    /**
     * Single shared instance; getInstance passes the given activity to setActivity before
     * returning it, so packageMap and the id list persist across calls.
     */
    private static UninstallerContent instance = new UninstallerContent();
    /**
     * Inflated row views keyed by UninstallPackage id; filled only by setupPackages and emptied
     * only by clear(true).
     */
    private SparseArray<View> packageMap = new SparseArray<View>();
    /**
     * Ids of rows to show, largest package first; display attaches rows in exactly this order.
     */
    private LinkedList<Integer> filteredPackageIdList = new LinkedList<Integer>();
    private SetupThread setupThread;
    /**
     * True until the first text change; while true, touching the search box wipes the placeholder
     * text.
     */
    private boolean isSearchBlank;
    private boolean loading = false;
    private final Runnable retrySetup = new Runnable() {
        public void run() {
            setupPackages();
        }
    };

    public static UninstallerContent getInstance(Activity activity) {
        setActivity(activity);
        return instance;
    }

    protected void setup() {

        // Reset so the first touch on the search box after each setup clears the placeholder.
        isSearchBlank = true;

        setContentView(R.layout.layout_taskkiller, R.id.killer_base);

        TextView mainTitle = activity.findViewById(R.id.main_title);
        mainTitle.setText(R.string.uninstaller_title);

        ImageView refreshButton = (ImageView) findViewById(R.id.killer_refresh_button);
        PressButton pb = new PressButton(this, refreshButton, R.drawable.refresh_button, R.drawable.refresh_button_pressed,0);
        // Width is a third and height a fifteenth of getMinDimension, e.g. 900 gives 300 by 60.
        pb.setDimensions(getMinDimension()/3, getMinDimension()/15);
        ImageView optimiseButton = (ImageView) findViewById(R.id.killer_optimise_button);
        // Only the refresh button acts on this tab, so the optimise button is hidden.
        optimiseButton.setVisibility(View.GONE);
        final EditText searchView = ((EditText)findViewById(R.id.killer_search_text));
        // Grey placeholder; the TextWatcher is added afterwards, so this setText does not call
        // filter.
        searchView.setText("Search");
        searchView.setTextColor(Color.GRAY);
        searchView.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Every edit re-filters, including the wipe done by onTouch, which passes an empty
                // string and so matches every app.
                filter(s.toString());
                isSearchBlank = false;
                searchView.setTextColor(Color.BLACK);
            }

            public void	beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void	onTextChanged(CharSequence s, int start, int before, int count){
            }
        });
        searchView.setOnTouchListener(this);
        // Width fixed at getMinDimension/7.5, e.g. 900 gives 120.
        searchView.setMaxWidth((int)(getMinDimension()/7.5));
        searchView.setMinimumWidth((int)(getMinDimension()/7.5));

        setupPackages();
    }

    private void setupPackages(){
        loading = true;
        // Drops every row and id while this tab is current, so rows are rebuilt from the current
        // UninstallData each time.
        clear(true);
        // The UI thread does not wait for the loader: while it runs the list stays blank and is
        // built again 30 ms later. A pending retry is dropped first, so setup, resume and refresh
        // during one load leave a single retry and the list is built once.
        if(!UninstallData.getInstance().isLoaded()){
            mainContent.removeCallbacks(retrySetup);
            mainContent.postDelayed(retrySetup, 30);
            return;
        }
        // One row per package, built in the data's index order; add then places each id by size.
        for(int i = 0;i<UninstallData.getInstance().getUninstallPackages().size();i++){
            final UninstallData.UninstallPackage uPackage = UninstallData.getInstance().getUninstallPackages().valueAt(i);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, so the row is only stored here and display
            // attaches it later.
            RelativeLayout childLayout =  (RelativeLayout)inflater.inflate(R.layout.layout_app, (ViewGroup)findViewById(R.id.app_base), false);

            ImageView uninstallButton = (ImageView)childLayout.findViewById(R.id.app_kill_button);

            PressButton uButton = new PressButton(this, uninstallButton,R.drawable.uninstall_button, R.drawable.uninstall_button_pressed,0);
            // The package travels with the button so buttonPressed knows which app to uninstall.
            uButton.setAdditionalInfo(uPackage);
            uButton.setDimensions(getMinDimension()/3, getMinDimension()/20);
            TextView appName = (TextView) childLayout.findViewById(R.id.app_name);
            appName.setText(uPackage.getApplicationName());
            TextView sizeView = (TextView)childLayout.findViewById(R.id.app_size);
            long size = uPackage.getSize();
            // A zero size hides the size label instead of showing "0".
            if(size ==0){
                sizeView.setVisibility(View.GONE);
            }else{
                sizeView.setText(formatSize(size));
            }
            Drawable icon = uPackage.getIcon();
            ImageView iconImg = (ImageView)childLayout.findViewById(R.id.app_icon);
            iconImg.setImageDrawable(icon);
            ViewGroup.LayoutParams params = iconImg.getLayoutParams();
            // Icon is a square a tenth of getMinDimension, e.g. 900 gives 90.
            params.height = getMinDimension()/10;
            params.width = getMinDimension()/10;
            iconImg.setMaxHeight(getMinDimension()/10);
            iconImg.setMaxWidth(getMinDimension()/10);
            packageMap.put(uPackage.getId(),childLayout);
            add(uPackage.getId());
        }
        // The full list is shown here; any search text typed earlier is not applied again.
        display();
        loading = false;
    }

    private void filter(String text){
        // Only views are removed; packageMap keeps its rows so filtering does not inflate them
        // again.
        clear(false);
        filteredPackageIdList.clear();

        for(int i = 0;i<packageMap.size();i++){

            int key = packageMap.keyAt(i);
            // get the object by the key.
            UninstallData.UninstallPackage pkg = UninstallData.getInstance().getUninstallPackages().get(key);
            if(pkg == null){
                continue;
            }
            CharSequence appName = pkg.getApplicationName();
            // Case-insensitive substring match using English casing, so "cam" matches "Camera".
            if(appName.toString().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))){
                add(key);
            }
        }
        display();
    }

    // Inserts the key keeping the list ordered by package size, largest first
    private void add(int key){
        // Scans for the first entry smaller than the new size, else appends, so equal sizes keep
        // insertion order. E.g. sizes [50, 20] with new 30: 50 is not smaller, 20 is, so it lands
        // at index 1, giving [50, 30, 20].
        long size = UninstallData.getInstance().getUninstallPackages().get(key).getSize();
        int location = filteredPackageIdList.size();
        for(int i = 0;i<filteredPackageIdList.size();i++){
            long currentSize = UninstallData.getInstance().getUninstallPackages().get(filteredPackageIdList.get(i)).getSize();
            if(currentSize < size){
                location = i;
                break;
            }
        }
        filteredPackageIdList.add(location, key);
    }

    private void display(){
        // Views are touched only when the cached current tab equals the uninstaller tab id. The
        // cached value must parse as an int. Nothing is shown while the list is still loading.
        if(UninstallData.getInstance().isLoaded() && ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB)!=null && R.id.main_tab_uninstaller==Integer.parseInt(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB).toString())){
            // Removes whatever is attached before re-adding rows, so repeated display calls do not
            // add a row twice.
            clear(false);
            LinearLayout parentLayout = (LinearLayout)findViewById(R.id.killer_vertical_view_layout);
            TextView textView;
            // An empty list, from no packages or no search match, shows a single white notice line
            // instead.
            if(filteredPackageIdList.size()==0){
                textView = new TextView(activity);
                textView.setText("No apps found...");
                textView.setTextColor(Color.WHITE);
                parentLayout.addView(textView);
            }else{
                for(Integer id:filteredPackageIdList){
                    parentLayout.addView(packageMap.get(id));
                }

            }
        }
    }

    private void clear(boolean clearPackageMap){
        // Same current-tab check as display; on other tabs nothing is cleared, not even
        // packageMap.
        if(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB)!=null&&R.id.main_tab_uninstaller==Integer.parseInt(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB).toString())){
            if(clearPackageMap){
                packageMap.clear();
                filteredPackageIdList.clear();
            }
            LinearLayout parentLayout = (LinearLayout)findViewById(R.id.killer_vertical_view_layout);
            parentLayout.removeAllViews();
        }
    }

    public void buttonPressed(View button, Object additionalInfo) throws ButtonActionException {
        // Row buttons carry their UninstallPackage as additionalInfo; the refresh button carries
        // none.
        if(button.getId()==R.id.app_kill_button){
            UninstallData.UninstallPackage uPackage = (UninstallData.UninstallPackage) additionalInfo;
            // The system delete screen is opened with the package id as request code, which
            // onActivityResult hands back to UninstallData.
            Uri packageURI = Uri.parse("package:"+uPackage.getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            activity.startActivityForResult(uninstallIntent, uPackage.getId());
        }else if(button.getId()==R.id.killer_refresh_button){
            // Refresh drops the cached data and reloads it; if loading has not finished,
            // setupPackages keeps retrying until isLoaded reports true.
            UninstallData.getInstance().clear();
            UninstallData.getInstance().reloadData(activity);
            setupPackages();
            display();
        }
    }

    private class SetupThread extends Thread{
        @Override
        public void run() {
            super.run();
            setupPackages();
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The setText below fires afterTextChanged, which sets isSearchBlank false, so only the
        // first touch wipes the box. Returning false lets the EditText still handle the touch.
        if(isSearchBlank){
            ((EditText) v).setText("");
            ((EditText) v).setTextColor(Color.BLACK);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is the id of the package whose uninstall was started in buttonPressed.
        UninstallData.getInstance().reloadData(activity, requestCode);

        setupPackages();
        display();
    }

    /**
     * Divides by 1024 up to three times, stopping at GB, e.g. 1572864 bytes gives 1.5 MB and 500
     * bytes gives "500" with no suffix.
     */
    private String formatSize(long sizeBytes){
        float sizeF = sizeBytes;
        String suffix = null;
        if(sizeF>=1024){
            suffix = " KB";
            sizeF = sizeF/1024;
            if(sizeF>=1024){
                suffix = " MB";
                sizeF = sizeF/1024;
                if(sizeF>=1024){
                    suffix = " GB";
                    sizeF = sizeF/1024;
                }
            }
        }

        // "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 shows as 2.5; the
        // decimal mark follows the default locale.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        StringBuilder resultBuffer = new StringBuilder(twoDForm.format(sizeF));

        if(suffix!=null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows from the current UninstallData on every resume.
        setupPackages();
        display();
    }
}
