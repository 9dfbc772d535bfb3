/*
 * Reads the "quickUPIApps" array of a JSON object into a list of CFUPIApp entries, built from each
 * element's package and name. fromJSONObject replaces the list only when the array can be read.
 * Otherwise the current list is kept, which starts out empty. toJSON and toMap return empty
 * containers.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import logging.Logger;

import com.cashfree.pg.base.PaymentRequestBody;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.hidden.network.response.ISerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickUPIApps implements ISerializable, PaymentRequestBody {

  private List<CFUPIApp> quickUPIAppsList = new ArrayList<>();

  /**
   * Parses each element on its own, so one bad element does not lose the others. For
   * [{"appPackage":"a","appName":"A"},{"appName":"B"},5] the result holds one app. The second
   * element has an empty package and is skipped. The number fails getJSONObject and is logged as a
   * warning.
   */
  private List<CFUPIApp> parseQuickUPIApps(JSONArray quickUPIApps) {
    List<CFUPIApp> resultList = new ArrayList<>();

    if (quickUPIApps != null) {
      for (int i = 0; i < quickUPIApps.length(); i++) {
        try {
          JSONObject app = quickUPIApps.getJSONObject(i);
          String appPackage = app.optString("appPackage", "");
          String appName = app.optString("appName", "");
          // Only an empty package filters an entry out. A missing name becomes an empty string,
          // and the entry is still added.
          if (!appPackage.isEmpty()) {
            resultList.add(new CFUPIApp(appPackage, "", appName));
          }
        } catch (JSONException e) {
          Logger.getInstance().warn("QuickUPIApps Parsing Error", e.getMessage());
        }
      }
    }

    return resultList;
  }

  @Override
  public void fromJSONObject(JSONObject jsonObject) {
    // A null object or a missing array leaves the earlier list unchanged.
    if (jsonObject != null) {
      try {
        quickUPIAppsList = parseQuickUPIApps(jsonObject.getJSONArray("quickUPIApps"));
      } catch (JSONException e) {
        Logger.getInstance().error("QuickUPIApps Parsing Error", e.getMessage());
      }
    }
  }

  public List<CFUPIApp> getQuickUPIApps() {
    return quickUPIAppsList;
  }

  @Override
  public JSONObject toJSON() {
    return new JSONObject();
  }

  @Override
  public Map<String, String> toMap() {
    return new HashMap<>();
  }
}
