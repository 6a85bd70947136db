/*
 * A SAX handler that turns each logprint element into a LogSwitch. The name comes from the
 * element's first attribute, and the flags come from the text of its isprint, iswrite and issend
 * children. startDocument creates the list, startElement and endElement track the current tag and
 * entry, and characters fills the flags. Read getEntries after parsing finishes.
 */
package com.drarivik.transfer.common.utils.log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 日志配置文件解析类
 */
public class ConfigParser extends DefaultHandler {
	
	
	private String currentTag; 
	private LogSwitch currentEntry; 
	  
	  private List<LogSwitch> entries; 
	  
	  public List<LogSwitch> getEntries() {
	    return entries;
	  }
	 
	  @Override
	  public void startDocument() { 
	     entries = new ArrayList<LogSwitch>(); 
	  } 
	  
	  @Override 
	  public void characters(char ch[], int start, int length) { 
	    
	    // currentTag is set only between a start tag and its end tag, so whitespace after a
	    // closing tag is ignored. Any text other than a case-insensitive "true" parses to false.
	    if (currentTag != null) {
	    	boolean temp = Boolean
					.parseBoolean(new String(ch, start, length));
			if ("isprint".equals(currentTag)) {
				currentEntry.setPrint(temp);
			}
			
			if ("iswrite".equals(currentTag)) {
				currentEntry.setWrite(temp);
			}
			if ("issend".equals(currentTag)) {
			    currentEntry.setSend(temp);
            }
		}

	  } 
	  
	  @Override 
	  public void startElement(String nameSpaceURI, String localName, String qName, 
	                           Attributes attributes) { 
	   String name = (localName == null || localName.length() == 0) ? qName : localName;
	   if ("logprint".equals(name)) { 
	      // A new log start 
	      currentEntry = new LogSwitch(); 
	      // Takes the first attribute whatever its name, trimmed.
	      currentEntry.setName(attributes.getValue(0).trim());
	   } 
	   currentTag = name;
	  } 
	  
	  @Override 
	  public void endElement(String nameSpaceURI, String localName, String qName) { 
	    String name = (localName == null || localName.length() == 0) ? qName : localName;
	    if ("logprint".equals(name)) { 
	      entries.add(currentEntry); 
	      currentEntry = null; 
	    } 
	    currentTag = null; 
	  } 
	}
