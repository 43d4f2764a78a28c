/*
 * Builds the init-app request body from device values held by the CommunicationProperties
 * singleton, and reads the device key and user id back from the server's reply. The two static
 * methods share no state.
 */
package com.meldalio;

import com.meldalio.commons.model.BeanHardwareRegistrationInfo;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAppJSONBuilder {

    public static String createInitAppRequestJsonString() throws JSONException{
        JSONObject mJsonObj;
        mJsonObj = new JSONObject();
        CommunicationProperties properties = CommunicationProperties.getInstance();
        mJsonObj.put("hardware_id", properties.getUniqueDeviceId());
        mJsonObj.put("hardware_type", properties.getHardwareType());
        mJsonObj.put("client_type",properties.getClientType());
        mJsonObj.put("hardware_name", properties.getHardwareName());

        JSONObject requestJSON = new JSONObject();
        // The device fields sit one level down under a wrapper key, giving the shape
        // {"initAppRequest":{"hardware_id":…,"hardware_type":…}}.
        requestJSON.put("initAppRequest", mJsonObj);

        return requestJSON.toString();
    }

    public static BeanHardwareRegistrationInfo parseHardwareRegistrationUpdateInfo(String jsonString) throws JSONException{
        JSONObject mainObject = new JSONObject(jsonString);
        // getJSONObject throws JSONException when the wrapper is absent, so a reply without it
        // fails here.
        JSONObject firstObject = mainObject.getJSONObject("initAppResponse");

        // optString does not throw for a missing key, so a reply lacking either field still yields
        // a bean.
        String MDLDeviceKey = firstObject.optString("deviceKey");
        String MDLUserID = firstObject.optString("userId");

        BeanHardwareRegistrationInfo hardwareInfo = new BeanHardwareRegistrationInfo();
        hardwareInfo.setDeviceKey(MDLDeviceKey);
        hardwareInfo.setUserId(MDLUserID);

        return hardwareInfo;
    }

}
