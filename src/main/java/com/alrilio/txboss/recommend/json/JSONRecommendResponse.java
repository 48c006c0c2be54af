package com.alrilio.txboss.recommend.json;

import com.alrilio.txboss.json.JSONResponseBase;

/**
 * Answer of the recommend server when it sends JSON rather than the page.
 */
public class JSONRecommendResponse extends JSONResponseBase {
}
