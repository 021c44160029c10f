/*
 * Builds a sorted list of installed applications that qualify either by requesting one particular
 * permission or by carrying the system flag. Each entry records its uid, uid name, process,
 * package and display label. An entry is marked selected when its uid name appears in a delimited
 * list stored in shared preferences. loadApps reads and sorts those saved tokens first so that
 * each entry can be checked by binary search. It then walks the package manager's installed
 * applications, and the finished list is sorted by label through compareTo.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Ordering goes by label, because compareTo compares toString() results and toString returns the
 * label; labels "Zed" and "Alpha" sort as "Alpha", "Zed".
 */
public class AppEntry implements Comparable{
  public String label;
  public String packageName;
  public String processName;
  public String uidName;
  public int uid;
  public boolean enabled;
  /**
   * Both flags start false and are set for every kept entry in loadApps.
   */
  public boolean selected = false;
  public boolean permitted = false;

  public static ArrayList loadApps(Context context, SharedPreferences prefs){
    // Load preferences
    final String savedPackages = prefs.getString(StringResolver.resolve("", ""), "");
    // An empty saved string yields zero tokens and an empty array, so no entry ends up selected.
    StringTokenizer tok = new StringTokenizer(savedPackages, StringResolver.resolve("", ""));

    // The array is sized from countTokens before any token is consumed, so the loop index never
    // runs past its end.
    String[] apps = new String[tok.countTokens()];
    int i=0;
    while(tok.hasMoreTokens()){
      apps[i] = tok.nextToken();
      i++;
    }

    // sort saved entries for the binary search below
    Arrays.sort(apps);

    // read apps
    final PackageManager pkgMgr = context.getPackageManager();

    List<ApplicationInfo> installedApplications = pkgMgr.getInstalledApplications(0);

    ArrayList<AppEntry> installedAppEntries = new ArrayList<>();
    for (ApplicationInfo app : installedApplications){
      AppEntry appEntry = new AppEntry();
      try {
        // GET_PERMISSIONS is needed for requestedPermissions to be filled. If the lookup fails,
        // the trace is printed and only the system-flag check below can still admit the app.
        PackageInfo pkgInfo = pkgMgr.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
        if(pkgInfo!=null && pkgInfo.requestedPermissions!=null){
          for(String requestedPermission : pkgInfo.requestedPermissions){
            // Any single match marks the entry permitted, and a repeated permission name just sets
            // it again.
            if(requestedPermission.equals(StringResolver.resolve("", "")))
              appEntry.setPermitted(true);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // FLAG_SYSTEM has the value 1, so the masked flags equal 1 exactly for system applications,
      // which are admitted whatever they request.
      if((app.flags & ApplicationInfo.FLAG_SYSTEM)==1)
        appEntry.setPermitted(true);

      // Skip apps that are not permitted.
      if(!appEntry.isPermitted())
        continue;

      // The entry is added before its fields are filled, and the same object is filled in
      // afterwards, so the list sees every value.
      installedAppEntries.add(appEntry);
      appEntry.setEnabled(app.enabled);
      appEntry.setUid(app.uid);
      // Selection is keyed by this uid name, so entries that report the same uid name are selected
      // or unselected together.
      appEntry.setUidName(pkgMgr.getNameForUid(appEntry.getUid()));
      appEntry.setProcessName(app.processName);
      appEntry.setPackageName(app.packageName);

      try {
        appEntry.setLabel(pkgMgr.getApplicationLabel(app).toString());
      } catch(Exception ignored){
        // Fall back to the package name.
        appEntry.setLabel(app.packageName);
      }

      // binarySearch only gives correct answers on the array sorted above. A non-negative index
      // means an exact match with a saved token.
      if(Arrays.binarySearch(apps, appEntry.getUidName())>=0)
        appEntry.setSelected(true);
      else
        appEntry.setSelected(false);
    }

    // Sort the result in-place.
    Collections.sort(installedAppEntries);
    return installedAppEntries;
  }

  public void setEnabled(boolean enabled){
    this.enabled = enabled;
  }

  public boolean isSelected(){
    return selected;
  }

  public int getUid(){
    return uid;
  }

  public void setUid(int uid){
    this.uid = uid;
  }

  public String getUidName(){
    return uidName;
  }

  public void setUidName(String uidName){
    this.uidName = uidName;
  }

  public void setProcessName(String processName){
    this.processName = processName;
  }

  public void setLabel(String label){
    this.label = label;
  }

  public void setPermitted(boolean permitted){
    this.permitted = permitted;
  }

  public boolean isPermitted(){
    return permitted;
  }

  public String getName(){
    return label;
  }

  public void setSelected(boolean selected){
    this.selected = selected;
  }

  @Override
  public String toString(){
    return getName();
  }

  @Override
  public int compareTo(Object another){
    // Any object is accepted, since only its toString() value is compared with this entry's label.
    return toString().compareTo(another.toString());
  }

  public void setPackageName(String packageName){
    this.packageName = packageName;
  }
}
