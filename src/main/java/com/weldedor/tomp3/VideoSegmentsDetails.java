/*
 * Holds one segment of a video to export: its name, video path, start and end times, and an audio
 * flag. Times are in milliseconds: the list row formats them directly, and the export service
 * multiplies them by 1000 for the grabber.
 */
package com.weldedor.tomp3;

public class VideoSegmentsDetails {
	
	String segName;
	String vidPath;
	long startTime;
	long endTime;

	boolean audioContains;
	
	public VideoSegmentsDetails(String segNm, String vidp, long st, long et, boolean audFlag){
		segName = segNm;
		vidPath = vidp;
		startTime = st;
		endTime = et;
		audioContains = audFlag;
	}
	
	public String getVideoPath(){
		return vidPath;
	}
	
	public void setVideoPath(String vidp){
		vidPath=vidp;
	}
	
	public String getSegmentName(){
		return segName;
	}
	
	public void setSegmentName(String seNm){
		segName=seNm;
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public void setStartTime(long st){
		startTime = st;
	}
	
	public long getEndTime(){
		return endTime;
	}
	
	public void setEndTime(long et){
		endTime = et;
	}
	
	public boolean getAudioFlag(){
		return audioContains;
	}
	public void setAudioFlag(boolean audF){
		audioContains= audF;
	}
}
