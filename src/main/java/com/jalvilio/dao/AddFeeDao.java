/*
 * Fetches a company's add-fee reasons from the server and turns the JSON array reply into
 * AddFeeCauseItem objects. Callers reach it through the one instance created when the class loads.
 */
package com.jalvilio.dao;

import com.branoto.tool.JsonHelper;
import com.veldarel.ifwApp.bean.AddFeeCauseItem;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;

public class AddFeeDao {

    private static AddFeeDao addFeeDao = new AddFeeDao();
    private AddFeeDao()
    {

    }

    public static AddFeeDao getInstance()
    {
        return addFeeDao;
    }

    /**
     * Returns null both when the reply body is empty and when the GET throws IOException, so a
     * null result does not tell the two cases apart.
     */
    public ArrayList<AddFeeCauseItem> getAddFeeCause(int comid)
    {
        String result = "";
        String url = HttpRequest.URL + "/Common.ashx?action=get_add_money_reason&&comid=" + comid;
        ArrayList<AddFeeCauseItem> causes = null;
        try {
            result = com.branoto.net.HttpRequest.sendGet(url);
            if (result.equals(""))
                return causes;
            causes = (ArrayList<AddFeeCauseItem>) JsonHelper.parseArray(result, AddFeeCauseItem.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return causes;
    }
}
