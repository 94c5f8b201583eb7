/*
 * Grades a generated Twitter API JSON response against the incoming request. A null generated
 * response is MALFORMED and one equal to the expected response is EXACT_MATCH. Otherwise the first
 * entry of requests found in the incoming request picks, by its index, one check method; a request
 * matching no entry stays MALFORMED. Each check pulls a parameter out of the request with a regex,
 * parses the response with org.json, and returns WELL_FORMED, PROTOCOL_CONFORMANT or CONSISTENT
 * according to whether the expected fields are present and whether they equal that parameter.
 */
package com.ca.calabs.bilby.exp;

import com.ca.calabs.bilby.eval.EvaluationResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwitterValidator implements Validator {
	private static final Logger log = LoggerFactory.getLogger(TwitterValidator.class);
	private static final int FIRST=1;
	/**
	 * Index here is the case number in the switch below, so reordering or inserting entries
	 * changes which check runs.
	 */
	private final String[] requests= {
			"friendships/show", "statuses/update", "search/tweets",
			"statuses/show", "statuses/user_timeline.json?user_id",
			"statuses/user_timeline.json?screen_name"};
	private final String[] responses = {};
	@Override
	public byte validate(EvaluationResult evalResult) {
		String genrsp = evalResult.generatedResponse;
		String actrsp = evalResult.expectedResponse;
		String actrqs = evalResult.incomingRequest;
		
		if(genrsp==null)   	// generatedResponse is null,
		{
			return Validator.MALFORMED;
		}
		if(actrsp.equals(genrsp)) /*generated response equals expected response*/
			return Validator.EXACT_MATCH;
		
		byte result=Validator.MALFORMED;
		int index=-1;
		for(int i = 0; i< requests.length; i++) {
			if(actrqs.contains(requests[i])) {
				index = i;
				break;
			}			
		}
		switch(index){
		case 0: result = friendshipRspCheck(actrqs, genrsp);
				break;
		case 1: result = updateRspCheck(actrqs, genrsp);
				break;
		case 2: result = searchRspCheck(actrqs, genrsp);
				break;
		case 3: result = showStausRspCheck(actrqs, genrsp);
				break;
		case 4: result = userTimelineIDRspCheck(actrqs, genrsp);
				break;
		case 5: result = userTimeLineNameRspCheck(actrqs, genrsp);
				break;
		}
		return result;
	}

	/**
	 * Each array element overwrites flag, so the result reflects only the last element; an empty
	 * array leaves WELL_FORMED. For "screen_name=bob&count=2" the capture is "bob", and a last
	 * element whose user.screen_name is "bob" gives CONSISTENT. A JSON parse or lookup failure is
	 * logged and returns flag as last set.
	 */
	private byte userTimeLineNameRspCheck(String actrqs, String genrsp) {
		byte flag = Validator.WELL_FORMED;
		
		String screen_name = null;
		// The capture ends at the next "&", blank or the end, so a screen_name given as the last
		// parameter is captured too.
		String regex = "screen_name=(.+?)(?:&|\\s|$)";
	
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(actrqs);
		
		try {
			if(matcher.find())
				screen_name = matcher.group(1);
			
			JSONArray jArray = new JSONArray(genrsp);
		
			for(int i=0;i < jArray.length();i++)
			{
				JSONObject obj = (JSONObject)jArray.get(i);
				if(!obj.isNull("user")) {
					JSONObject obj2 = obj.getJSONObject("user");
					if(!obj2.isNull("screen_name")) {
						flag = Validator.PROTOCOL_CONFORMANT;
					
						String rsp_name = obj2.getString("screen_name");
					
						if(screen_name.equals(rsp_name))
							flag = Validator.CONSISTENT;
					}
					else
						flag = Validator.WELL_FORMED;
				}
				else
					flag = Validator.WELL_FORMED;
			}
		} catch (JSONException e) {	
			log.warn("Search Response Syntax Error.");
		}
		return flag;
	}

	/**
	 * Same walk as the screen-name check, but compares numerically: "user_id=42&" captures "42",
	 * and a last element with user.id 42 gives CONSISTENT while any other id gives
	 * PROTOCOL_CONFORMANT.
	 */
	public byte userTimelineIDRspCheck(String actrqs, String genrsp) {
		byte flag = Validator.WELL_FORMED;
		String user_id = null;
		String regex = "user_id=(.+?)(?:&|\\s|$)"; 
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(actrqs);
		
		try {
			if(matcher.find())
				user_id = matcher.group(1);
			JSONArray jArray = new JSONArray(genrsp);
		
			for(int i=0;i < jArray.length();i++)
			{
				JSONObject obj = (JSONObject)jArray.get(i);
				if(!obj.isNull("user")) {
					JSONObject obj2 = obj.getJSONObject("user");
					if(!obj2.isNull("id")) {
						flag = Validator.PROTOCOL_CONFORMANT;
					
						long rsp_id = obj2.getLong("id");
					
						if(Long.parseLong(user_id)==rsp_id)
							flag = Validator.CONSISTENT;
					}
					else
						flag = Validator.WELL_FORMED;
				}
				else
					flag = Validator.WELL_FORMED;
			}
		} catch (JSONException e) {
			log.warn("Search Response Syntax Error.");
		}
		return flag;
	}

	/**
	 * For ".../statuses/show/123.json" the capture is "123". Only the top-level "id" field counts:
	 * equal to 123 gives CONSISTENT, any other value PROTOCOL_CONFORMANT, and no "id" leaves
	 * WELL_FORMED. Any exception, JSON or otherwise, is logged and the flag reached so far is
	 * returned.
	 */
	public byte showStausRspCheck(String actrqs, String genrsp) {
		byte flag=Validator.WELL_FORMED;
		String status_id=null;
		String regex="show/(.+?).json";
		
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(actrqs);
		try {
			if(matcher.find())
				status_id=matcher.group(1);
			JSONObject jObject=new JSONObject(genrsp);
			String [] names = JSONObject.getNames(jObject);
			for(String name:names)
			{
				if(name.equals("id"))
				{
					long id=jObject.getLong(name);
					if(Long.parseLong(status_id)==id)
					{
						flag=Validator.CONSISTENT;
						break;
					}
					else
					{
						flag=Validator.PROTOCOL_CONFORMANT;
						break;
					}
				}
			}
		} catch (JSONException e) {
			log.warn("Status Show Response Syntax Error.");
		}
		catch (Exception e) {
			log.warn("Status Show Response Syntax Error. "+e.getMessage());
		}
		
		return flag;
	}

	/**
	 * The q parameter is URL-decoded, so "q=big%20cat&count=5" yields "big cat".
	 * search_metadata.query, also decoded, must be contained in that query for CONSISTENT;
	 * statuses are examined only when that metadata query exists. A missing "statuses" or
	 * "search_metadata" is logged and returns WELL_FORMED, while any RuntimeException gives
	 * MALFORMED.
	 */
	public byte searchRspCheck(String actrqs, String genrsp) {
		byte flag = Validator.WELL_FORMED;
		String query = null;
		String regex="q=(.+?)(?:&|\\s|$)";
		
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(actrqs);
		
		try {
			if(matcher.find()) {
				query=matcher.group(1);
				query = URLDecoder.decode(query, "UTF-8");
			}
			JSONObject jObject = new JSONObject(genrsp);
			JSONArray jArray = jObject.getJSONArray("statuses");
			JSONObject jMetaData = jObject.getJSONObject("search_metadata");
			String[] names_metadata = JSONObject.getNames(jMetaData);
			String rsp_query=null;
			boolean queryFound=false;
			for(String name:names_metadata){		
				if(name.equals("query")){
					rsp_query = jMetaData.getString(name);
					rsp_query = URLDecoder.decode(rsp_query, "UTF-8");

					if(query!=null&&query.contains(rsp_query)) 
						flag = Validator.CONSISTENT;
					else
						flag = Validator.PROTOCOL_CONFORMANT;
					queryFound = true;
					break;
				}
			}
			if(queryFound){
				for(int i=0;i < jArray.length(); i++) {
					JSONObject obj = (JSONObject)jArray.get(i);
					String[] names = JSONObject.getNames(obj);
					for(String name:names){		
						if(name.equals("text")){
							String textValue = obj.getString(name);
							// CONSISTENT survives only while every status text contains the query;
							// once one text misses, flag drops to PROTOCOL_CONFORMANT and the flag
							// test keeps it there for later statuses.
							if(textValue.contains(query)&&flag==Validator.CONSISTENT) { 	
								flag = Validator.CONSISTENT;
							}
							else 
								flag = Validator.PROTOCOL_CONFORMANT;
							break;
						}
					}
				}
			}
		}   catch (JSONException e) {
			log.warn("Search Response Syntax Error.");
		}   catch (UnsupportedEncodingException e) {
			log.warn("Query Format Error.");
		}   catch (RuntimeException e) {
			flag = Validator.MALFORMED;
			log.warn("Cannot process Twitter validation: "+e.getMessage());
		}
		return flag;
	}

	/**
	 * The status parameter is compared raw, without URL decoding, to the response "text" field:
	 * equal gives CONSISTENT, different PROTOCOL_CONFORMANT. An unparsable response is MALFORMED,
	 * and a response with no "text" key stays WELL_FORMED.
	 */
	public byte updateRspCheck(String actrqs, String genrsp) {
		byte flag = Validator.WELL_FORMED;
		String uptext = null;
		String regex="status=(.+?)(?:&|\\s|$)"; 
			
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher_src = pattern.matcher(actrqs);
		
		if(matcher_src.find())
			uptext=matcher_src.group(1); 
		JSONObject jObj1;
		try {
			jObj1 = new JSONObject(genrsp);		
		}catch(JSONException e) 
		{
			flag = Validator.MALFORMED;
			return flag;
		}
		
		Iterator iter = jObj1.keys();
		while(iter.hasNext()) {
			String key = iter.next().toString();
			if (key.equals("text")) {
				try {
					String str = jObj1.getString("text");
					if( str.equals(uptext))
						flag = Validator.CONSISTENT;
					else
						flag = Validator.PROTOCOL_CONFORMANT;
				}catch(JSONException e) { 
					return flag;
				}
				break;
			}
		}		
		return flag;
	}

	public  byte friendshipRspCheck(String actrqs, String genrsp) {
		byte flag=Validator.WELL_FORMED;
		String[] ids=new String[2];
			
		// Matches any parameter ending in "_id" with a digits-only value followed by "&", a blank
		// or the end. The first match is treated as the source and the second as the target.
		String regex="_id=(\\d+)(?:&|\\s|$)";   // pattern matching.  find user_id
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher_src=pattern.matcher(actrqs);
		
		int i = 0;
		while(matcher_src.find())     // keep the first two ids found
		{
			if(i<2)
				ids[i++]=matcher_src.group(1);
		}		
		JSONObject jObj1=null;
		try {
			jObj1 = new JSONObject(genrsp) ;	
		}catch(JSONException e) 
		{
			flag = Validator.MALFORMED;
			return flag;
		}
		try {
			JSONObject jObj2 = jObj1.getJSONObject("relationship");
			
			// Both sides present gives at least PROTOCOL_CONFORMANT; CONSISTENT needs the order to
			// match, so "source_id=1&target_id=2" with source.id 1 and target.id 2 passes but
			// swapped ids do not. A missing "relationship", source or target returns WELL_FORMED.
			if (!jObj2.isNull("source")&&!jObj2.isNull("target")){
				flag = Validator.PROTOCOL_CONFORMANT;
			
					try{
						JSONObject srcJO = jObj2.getJSONObject("source");
						Long src_id=srcJO.getLong("id");
						JSONObject dstJO = jObj2.getJSONObject("target");
						long tar_id=dstJO.getLong("id");
						if(Long.parseLong(ids[0])==src_id && Long.parseLong(ids[1])==tar_id){  //pair order
							flag = Validator.CONSISTENT;
						}	
						else flag = Validator.PROTOCOL_CONFORMANT;
					}catch(JSONException e) { 
					}
			}else { 
				return flag;
			}
		}catch(JSONException e) 
		{   return flag;
		}
		return flag;
	}
}
