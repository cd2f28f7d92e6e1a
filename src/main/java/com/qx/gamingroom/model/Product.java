/*
 * Builds a shop product from a JSON object, reading six fields with the throwing getters.
 */
package com.qx.gamingroom.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable{
	
	private static final long serialVersionUID = 4717942794802565688L;

	public String content;
	
	public String shop;

    public String pic;
    
    public String name;
    
    public boolean type;
    
    public double price;
	

    public Product() {
	}
    
    public Product(JSONObject productJO) {
    	// Fields are read in order, and the first missing or mistyped key stops the rest. Without
    	// "content", shop and pic are set, while content and name stay null, type false and price
    	// 0.0.
    	try {
    		this.shop = productJO.getString("shop");
    		this.pic = productJO.getString("pic");
    		this.content = productJO.getString("content");
    		this.name = productJO.getString("productname");
			this.type = productJO.getBoolean("type");
	    	this.price = productJO.getDouble("price");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
    
    public String getContent() {
    	return content;
    }

    public String getLink() {
    	return shop;
    }

    public String getPicUrl() {
    	return pic;
    }

    public String getName() {
    	return name;
    }
    
}
