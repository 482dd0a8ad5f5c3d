/*
 * Base for sources whose search results arrive as an XML feed. readResponse fetches and parses the
 * document, reads a total count, and turns every element named keyItems into a Job through the
 * subclass's addDataToJob. The setAttribute and getElementByTag helpers copy text or attribute
 * values from the first matching descendant into Job fields, and subclasses call them while
 * building each Job. Source fields such as keyItems, keyTotal and urlSearch are set in subclass
 * constructors, so they must be filled before readResponse runs.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SourceXML extends Source {
	
	/**
	 * Fills one Job from one item element; returning null drops that item from the response.
	 */
	protected abstract Job addDataToJob(Job job, Element ele);
	
    public Response readResponse(Map<String, String> params) {
        String encoding = params.get("charset");
        // The charset entry is taken out of the caller's own map, so it is not among the params
        // that buildRequestUrl turns into the request, and a caller that reuses the map will no
        // longer find it.
        params.remove("charset");
        String searchUrl = buildRequestUrl(params, "UTF-8");
        // A null root ends the search with a null Response rather than an empty one.
        Element paramsRootEle = UrlContent.getInstance().getRootElementFromUrl(searchUrl, encoding);
        if (paramsRootEle == null) {
            return null;
        }
        int totalItems = getTotalItems(paramsRootEle);

        Response r = new Response(totalItems);
        NodeList itemList = paramsRootEle.getElementsByTagName(keyItems);
        for (int i = 0; i < itemList.getLength(); i++) {
            Node node = itemList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                // Goes through the three-argument overload so a subclass can use the search query;
                // by default the query is ignored and the abstract two-argument version is called.
                Job job = addDataToJob(new Job(), ele, params.get("query"));
                if (job != null) {
                    r.addItem(job);
                }
            }
        }
        // Zero means the feed gave no usable total (no keyTotal, or a missing or unparsable
        // value), so the count falls back to the Jobs actually built; for example, 25 built items
        // give a total of 25.
        if (totalItems == 0) {
            r.setTotalItems(r.getItemlist().size()); // number of found results with the actual query
        }
        return r;
    }
	
    protected Job addDataToJob(Job job, Element ele, String query) {
    	return addDataToJob(job, ele);
    }

    public void setAttributeFromNodeValue(Job job, Element ele, String lvlKey) {
    	setAttributeFromNodeValue(job, ele, lvlKey, lvlKey);
    }
    
    public void setAttributeFromNodeValue(Job job, Element ele, String jobKey, String lvlKey) {
        // Stores whatever getNodeValue returns, including null for a missing tag, unlike the
        // five-argument overload.
        job.setValue(jobKey, Helps.getNodeValue(ele, lvlKey));
    }

    public void setAttributeFromNodeValue(Job job, Element ele, String jobKey, String lvlKey, boolean stripHTML) {
        String nodevalue = Helps.getNodeValue(ele, lvlKey);
        if(stripHTML){
        	nodevalue = Helps.stripAllHtml(nodevalue);
        }
        // A null value leaves the Job field untouched; any other value is stored trimmed.
        if (nodevalue != null) {
			job.setValue(jobKey, nodevalue.trim());
		}
    }

    public void setAttributeFromAttributeValue(Job job, Element job_ele, String jobKey, String lvlKey, String attr) {
        Element ele = getElementByTag(job_ele, lvlKey);
        // A missing element leaves the field unset instead of storing null.
        if (ele == null) {
            return;
        }
        job.setValue(jobKey, Helps.getAttributeValue(ele, attr));
    }

    public Element getElementByTag(Element job_ele, String lvlKey) {
        NodeList nodeList = job_ele.getElementsByTagName(lvlKey);
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        }
        // Only the first match in document order is used, even if later descendants carry the same
        // tag.
        Node node = nodeList.item(0);
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            return (org.w3c.dom.Element) nodeList.item(0);
        }
        return null;
    }

    /**
     * Collects the non-empty texts of all nodeKey elements below the first lvlKey element.
     * Returns null if no such lvlKey element exists.
     */
    public List<String> getListFromElement(Element jobele, String lvlKey, String nodeKey) {
        List<String> list = null;
        NodeList nl1 = jobele.getElementsByTagName(lvlKey);
        if (nl1 == null || nl1.getLength() == 0) {
            return null;
        }
        Node n = nl1.item(0);
        if (n == null || n.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
        Element ele = (Element)n;
        NodeList nl = ele.getElementsByTagName(nodeKey);
        // From here on the result is never null: a present lvlKey element with no non-empty
        // nodeKey texts yields an empty list.
        list = new ArrayList<String>();
        for(int i = 0; i < nl.getLength(); i++) {
        	Node node = nl.item(i);
        	if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
        		continue;
        	}
        	String s = ((Element)nl.item(i)).getTextContent();
        	if (s == null || s.isEmpty()) {
        		continue;
        	}
        	list.add(s);
        }
        return list;
    }

    protected int getTotalItems(Element paramsRootEle) {
        if (keyTotal != null) {
            String total = Helps.getNodeValue(paramsRootEle, keyTotal);
            if (total != null) {
                try {
                    // Commas and dots are both removed as grouping marks, so "1,234" and "1.234"
                    // both give 1234.
                    int value = Integer.parseInt(total.replace(",", "").replace(".", ""));
                    return value;
                } catch (NumberFormatException e) {
                    // Text that is still not numeric, or too large for an int, counts as no total.
                    return 0;
                }
            }
        }
        return 0;
    }
	
}
