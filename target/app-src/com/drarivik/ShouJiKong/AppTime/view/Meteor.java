package com.drarivik.ShouJiKong.AppTime.view;

class Meteor {

	/**
	 * The start point is kept so the handler can hold x + y constant along the path.
	 */
	public Meteor(MeteorShowerView paramMeteorShowerView, float x, float y) {
		owner = paramMeteorShowerView;
		this.x = x;
		this.y = y;
		this.startX = x;
		this.startY = y;
	}
	public float x;
	public float y;
	public float startX;
	public float startY;
	
	final MeteorShowerView owner;  
}
