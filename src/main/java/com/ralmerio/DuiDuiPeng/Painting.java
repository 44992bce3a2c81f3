/*
 * Holds the shrink animations of cleared blocks. add queues a pixel position and a bitmap index,
 * and paint draws each bitmap squeezed inward on every side by its shrink amount, then adds 2.
 * move drops an entry once that amount passes half the bitmap width, so a 40-pixel block is drawn
 * at 0, 2 and so on up to 20.
 */
package com.ralmerio.DuiDuiPeng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Painting {
	Bitmap[] bitmap;
	int width,height;
	Vector<Point> vector = new Vector<Point>();
    public Painting(Bitmap[] mb,int w,int h) {
    	bitmap = mb;
    	this.width = w;
    	this.height = h;
    }
    
    public void add(int x,int y,int t){
    	vector.addElement(new Point(x,y,t));
    }
    public void move(){
    	for(int i=0;i<vector.size();i++){
    		// remove(i--) steps back so the element shifted into slot i is still checked.
    		if(vector.get(i).translating>bitmap[vector.get(i).type].getWidth()/2)
    			vector.remove(i--);
    	}
    	vector.trimToSize();
    }
    public void paint(Canvas canvas,Paint paint){
    	canvas.save();
    	canvas.clipRect(0, 0, width, height);
    	for(int i=0;i<vector.size();i++){
    		canvas.drawBitmap(bitmap[vector.get(i).type], null,
    				new Rect(vector.get(i).x+vector.get(i).translating, 
    						vector.get(i).y+vector.get(i).translating, 
    						vector.get(i).x+bitmap[vector.get(i).type].getWidth()-vector.get(i).translating, 
    						vector.get(i).y+bitmap[vector.get(i).type].getHeight()-vector.get(i).translating), paint);
    		vector.get(i).translating += 2;
    	}
    	canvas.restore();
    }
    class Point{//消除动画的位置和收缩量
    	int x;
    	int y;
    	int translating;
    	int type;
    	//构造
    	Point(int x,int y,int t){
    		this.x = x;
    		this.y = y;
    		this.type = t;
    	}
    }
}
