/*
 * Runs a match-three puzzle on an Android view. body holds a colNum×rowNum grid of block types,
 * from 1 up to the stage's block count, with 0 for empty. run() calls logic() and then repaints.
 * Touches and D-pad keys move a cursor and swap a selected block with a neighbour. logic() then
 * steps flags through the swap, clear, fall and refill phases, each timed by frame counters, and
 * paintPlaying reads the tempMove codes to animate them. Cleared blocks lower the stage goals in
 * mGoal and go to Painting for a shrink animation, and when the goals reach zero the stage is
 * saved as won.
 */
package com.ralmerio.DuiDuiPeng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class GameView extends View implements Runnable{
	
	/**
	 * Grids are indexed [column][row], and row 0 is the top row, which doDown refills. clear flags
	 * the cells of a found line until checkClear empties them.
	 */
	int[][] body;
	int[][] clear;
	/**
	 * Remaining count to collect for each block type, indexed by type minus one.
	 */
	int[] mGoal;

	Painting painting;
	
	private Bitmap bg;
    private Bitmap bmTop;
    private Bitmap selector1;
    private Bitmap selector2;
    private Bitmap imgScore;
    private Bitmap imgNumber;
    private Bitmap imgCollection;	
    private Bitmap[] block;
    private Bitmap[] usedBlock;
    /**
     * Milliseconds between game ticks, passed to postDelayed in run().
     */
    private int delay = 1;
    
    Paint paint = new Paint();	//画笔
    
    public final int PAUSED = 0;
	public final int RUNNING = 1;
    public final int SUCC = 2;
    public final int OVER = 3;
    
    public int gameState = RUNNING;
    public int SCREEN_W = Config.maxWidth;
    public int SCREEN_H = Config.maxHeight;
        
    final int caseWidth = 40;
	int colNum = 9;
	int rowNum = 15;
		
	Random random = new Random();

	/**
	 * Pixels a moving block advances per frame. With moveFrameMax 2 the drawn offsets are only 0
	 * and 20, because the counter resets before it reaches a full 40-pixel cell.
	 */
	final int moveSpeed = 20;

    final int clearFrameMax = 2;
    final int moveFrameMax = 2;
    final int clearW = 30;
        
    /**
     * block receives eight images in loadBitmaps, so each goalSetting row needs at least eight entries.
     */
    final int blockCount = Config.goalSetting[0].length;
    
	int gameScore;
	int iDisScore;
    
    int mTime;
	Context mContext;

	int beginDrawX;
	int beginDrawY;
	
	public int stageID;

    
	/**
	 * currentX and currentY start at -1, so no cell is under the cursor yet. isDown starts true,
	 * so the first ticks drop blocks into the all-zero grid, one new block per column per doDown
	 * call, and then run checkClear on the filled board. Painting is built last because it needs
	 * the loaded block bitmaps.
	 */
	public GameView(Context context, int stageID) {
		super(context);
		mContext=context;
		block = new Bitmap[blockCount];
		currentX = -1;
		currentY = -1;
		mMatchType = -1;
		this.stageID = stageID;
		isDown = true;
	
		setFocusable(true);

		initGame();	
		loadBitmaps();

		painting = new Painting(block, SCREEN_W, SCREEN_H);

	}	

	private void initGame() {
		gameState = RUNNING;
		
		paint.setColor(Color.GRAY);
		paint.setTextSize(22);

		colNum = Config.blockTotal[stageID][0];
		rowNum = Config.blockTotal[stageID][1];
		mTime = 0;
		body = new int[colNum][rowNum];
		tempMove = new int[colNum][rowNum];
		clear = new int[colNum][rowNum];
				
		// Cloning gives this view its own array, so the decrements in setCollection leave Config
		// unchanged.
		mGoal =	Config.goalSetting[stageID].clone();

	}	
	
    public void loadBitmaps() {
		Resources r = this.getResources();
		
        bg = BitmapFactory.decodeResource(r, R.drawable.bg);
        bmTop = BitmapFactory.decodeResource(r, R.drawable.top);
        selector1 = BitmapFactory.decodeResource(r, R.drawable.b1);
        selector2 = BitmapFactory.decodeResource(r, R.drawable.b2);
        imgNumber = BitmapFactory.decodeResource(r, R.drawable.number);
        imgCollection = BitmapFactory.decodeResource(r, R.drawable.imgcollection);
        imgScore = BitmapFactory.decodeResource(r, R.drawable.imgscore);
        scoreSpace = imgScore.getWidth();
        block[0] = BitmapFactory.decodeResource(r, R.drawable.lz0);
		block[1] = BitmapFactory.decodeResource(r, R.drawable.lz1);
		block[2] = BitmapFactory.decodeResource(r, R.drawable.lz2);
		block[3] = BitmapFactory.decodeResource(r, R.drawable.lz3);
		block[4] = BitmapFactory.decodeResource(r, R.drawable.lz4);
		block[5] = BitmapFactory.decodeResource(r, R.drawable.lz5);
		block[6] = BitmapFactory.decodeResource(r, R.drawable.lz6);
		block[7] = BitmapFactory.decodeResource(r, R.drawable.lz7);
        // Only the first blockNum images are drawable as board blocks. paintBlock skips any higher
        // type.
        usedBlock = new Bitmap[Config.blockNum[stageID]];
        for(int i=0;i<usedBlock.length;i++){
        	usedBlock[i] = block[i];
        }
    }	
	
    public void setState(int state){
    	gameState = state;
    }
    public void logic(){
    	// The gameState check makes saveStageInfo run only on the tick that switches to SUCC.
    	if(gameState != SUCC && checkSucc()){
			setState(SUCC);
			((Game)mContext).saveStageInfo(stageID,true);
    	}    	    		
    	painting.move();
    	if(iDisScore < gameScore){
    		// Eases the shown score toward the real one by half the gap plus one per tick. For
    		// example, a gap of 10 shrinks to 4, then 1, then 0, without overshooting.
    		iDisScore += (gameScore-iDisScore)/2+1;
    	}
    	if(isClear){
    		clearFrame ++ ;
    		if(clearFrame >= clearFrameMax){
    			clearFrame = 0;
    			isClear = false;
    			isDown = doDown();
    		}
    			
    	}
		if(isDown || isExchange || isReExchange){
			moveFrame  ++;
		}
    	// Each fall step closes one gap per column. Once no column has a gap, the board is checked
    	// again, so new lines cascade into another clear and fall.
    	if(isDown && moveFrame >= moveFrameMax){
    		moveFrame = 0;
			isDown = doDown();
			if(!isDown)isClear = checkClear();
    	}
    	// If the swap made no line, doExchange runs again with the same two coordinates, which
    	// swaps the blocks back and animates them in reverse.
    	if(isExchange && moveFrame >= moveFrameMax){
			moveFrame = 0;
			isExchange = false;
			tempMove = new int[colNum][rowNum];
			if(isClear = checkClear())
				;//沒事
			else{
				//没有可消除的，换回来
				isReExchange = true;
				doExchange();
			}
    	}
		if(isReExchange && moveFrame >= moveFrameMax){
			tempMove = new int[colNum][rowNum];
			moveFrame = 0;
			isReExchange = false;
		}
		mTime ++;
    }
    
    /**
     * True only when every one of the first blockCount goals is zero.
     */
    private boolean checkSucc(){
    	boolean isSucc = true;
    	for(int i=0;i<blockCount;i++){
    		isSucc = mGoal[i] == 0 && isSucc;
    	}
    	return isSucc;
    }
    
    protected void onDraw(Canvas canvas) {
    	
    	// Only RUNNING paints the board. PAUSED, SUCC and OVER draw nothing here.
    	switch(gameState){
    	case PAUSED:
    		break;
    	case RUNNING:
    		paintPlaying(canvas);
    		break;
    	}
    }
    int moveFrame;
    /**
     * Per-cell slide code, laid out like a phone keypad around 5. The digit names the neighbour
     * the block arrives from: 1 up-left, 2 above, 3 up-right, 4 left, 6 right, 7 down-left, 8
     * below and 9 down-right. Any other value draws the block in its own cell.
     */
    int[][] tempMove;
    int clearFrame;
    int selectedX,selectedY;
    private void paintPlaying(Canvas canvas){
    	canvas.drawColor(Color.LTGRAY);
    	canvas.clipRect(0,0,SCREEN_W,SCREEN_H);
		canvas.drawBitmap(bmTop, 0, SCREEN_H-bmTop.getHeight(), paint);
		canvas.drawBitmap(imgCollection, 0, SCREEN_H-22-imgCollection.getHeight(), paint);
		canvas.drawBitmap(bg, 0, 0, paint);
    	// For example, code 2 at column 3, row 5 with moveFrame 1 draws at x 120 and y 4*40+20 =
    	// 180, halfway between the cell above and its own.
    	for(int i=0;i<tempMove.length;i++){
    		for(int j=0;j<tempMove[i].length;j++){
    			switch(tempMove[i][j]){
    				case 1:paintBlock(canvas, body[i][j], (i-1)*caseWidth + moveFrame*moveSpeed, (j-1)*caseWidth + moveFrame*moveSpeed);break;
    				case 2:paintBlock(canvas, body[i][j], i*caseWidth + 0, (j-1)*caseWidth + moveFrame*moveSpeed);break;
    				case 3:paintBlock(canvas, body[i][j], (i+1)*caseWidth - moveFrame*moveSpeed, (j-1)*caseWidth + moveFrame*moveSpeed);break;
    				case 4:paintBlock(canvas, body[i][j], (i-1)*caseWidth + moveFrame*moveSpeed, j*caseWidth);break;
    			    case 6:paintBlock(canvas, body[i][j], (i+1)*caseWidth - moveFrame*moveSpeed, j*caseWidth);break;
    			    case 7:paintBlock(canvas, body[i][j], (i-1)*caseWidth + moveFrame*moveSpeed, (j+1)*caseWidth - moveFrame*moveSpeed);break;
    			    case 8:paintBlock(canvas, body[i][j], i*caseWidth + 0, (j+1)*caseWidth - moveFrame*moveSpeed);break;
    			    case 9:paintBlock(canvas, body[i][j], (i+1)*caseWidth - moveFrame*moveSpeed, (j+1)*caseWidth - moveFrame*moveSpeed);break;
    			    default:if(clear[i][j] == 0){paintBlock(canvas, body[i][j], i*caseWidth + 0, j*caseWidth + 0);}break;
    			}
    		}
    	}
		//画目标    	
    	for(int i=0;i<blockCount;i++){
    		paintNumber(canvas,mGoal[i],i*38+22,Game.wrapperV.getScrollY()+400, 10, 18);
    	}

		// With the cursor at -1,-1 the selector lands one cell beyond the top-left corner, off the
		// board.
		canvas.drawBitmap(isSelected?selector1:selector2, currentX*caseWidth, currentY*caseWidth, paint);

    	painting.paint(canvas, paint);

    }


    boolean isExchange;
    boolean isReExchange;
    boolean isClear;
    boolean isDown;
    /**
     * Scans each column from the bottom up. At the lowest empty cell it copies every block above
     * it down one row, marks those rows with code 2 and puts a random type in row 0. Only one gap
     * per column moves per call, so three gaps need three calls.
     */
    private boolean doDown(){
    	boolean hasGap = false;
    	for(int i=0;i<body.length;i++){
    		K:for(int j=body[i].length-1;j>=0;j--){
        		tempMove[i][j] = 0;
    			if(body[i][j] == 0){
    				hasGap = true;
    				for(int k=j;k>=0;k--){
    					tempMove[i][k] = 2;
    					if(k==0){
							// The remainder lies between -(blockNum-1) and blockNum-1, so after
							// abs and +1 the types run from 1 to blockNum. For blockNum 5 that
							// gives 1 to 5.
							body[i][k] = Math.abs(random.nextInt()%Config.blockNum[stageID]) + 1;
    					}else{
    						body[i][k] = body[i][k-1];
	    				}
	    			}
	    			break K;
    			}
    		}
    	}
    	
    	return hasGap;
    }
    
    /**
     * Tags both cells with opposite slide codes taken from the cursor's offset to the anchor, then
     * swaps their types. For example, a cursor one column right of the anchor gets 4 and the
     * anchor gets 6.
     */
    private void doExchange() {
		if(currentX - selectedX == -1){
			if(currentY - selectedY == -1){
				tempMove[currentX][currentY] = 9;
				tempMove[selectedX][selectedY] = 1;
			}else if(currentY - selectedY == 0){
				tempMove[currentX][currentY] = 6;
				tempMove[selectedX][selectedY] = 4;
			}else if(currentY - selectedY == 1){
				tempMove[currentX][currentY] = 3;
				tempMove[selectedX][selectedY] = 7;
			}
		}else if(currentX - selectedX == 0){
			if(currentY - selectedY == -1){
				tempMove[currentX][currentY] = 8;
				tempMove[selectedX][selectedY] = 2;
			}else if(currentY - selectedY == 1){
				tempMove[currentX][currentY] = 2;
				tempMove[selectedX][selectedY] = 8;
			}
		}else if(currentX - selectedX == 1){
			if(currentY - selectedY == -1){
				tempMove[currentX][currentY] = 7;
				tempMove[selectedX][selectedY] = 3;
			}else if(currentY - selectedY == 0){
				tempMove[currentX][currentY] = 4;
				tempMove[selectedX][selectedY] = 6;
			}else if(currentY - selectedY == 1){
				tempMove[currentX][currentY] = 1;
				tempMove[selectedX][selectedY] = 9;
			}
		}
		int temp = body[selectedX][selectedY];
		body[selectedX][selectedY] = body[currentX][currentY];
		body[currentX][currentY] = temp;
	}
	/**
	 * The first pass flags each cell that is the middle of three equal types in a column or a row,
	 * together with its two neighbours. Runs longer than three are covered by overlapping triples.
	 * The second pass animates, counts, empties and sounds each flagged cell.
	 */
	private boolean checkClear() {
		boolean clearBlock = false;
		int i,j;
		for(i=0;i<body.length;i++){
			for(j=0;j<body[i].length;j++){
				if(j>0&&j<body[i].length-1&&body[i][j] == body[i][j-1]&&body[i][j]==body[i][j+1]){
					clear[i][j] = clear[i][j+1] = clear[i][j-1] = 1;
				}
				if(i>0&&i<body.length-1&&body[i][j] == body[i-1][j]&&body[i][j]==body[i+1][j]){
					clear[i][j] = clear[i-1][j] = clear[i+1][j] = 1;
				}				
			}
		}
		
		for(i=0;i<colNum;i++){
			for(j=0;j<rowNum;j++){
				
				if(clear[i][j] == 1){
					clearBlock = true;
					painting.add(i*caseWidth, j*caseWidth, body[i][j]-1);
					setCollection(i,j);
					clear[i][j] = body[i][j] = 0;
					((Game)mContext).playSound(Game.mpMatch);
				}
			}
		}

		return clearBlock;
	}
	/**
	 * Runs before the cell is zeroed. A goal still above zero is lowered and mMatchType becomes
	 * -5; otherwise mMatchType keeps the type.
	 */
	private void setCollection(int i,int j){
		mMatchType = body[i][j];
		if(mGoal[mMatchType-1]>0){
			mGoal[mMatchType-1] -- ;
			mMatchType = -5;
		}
	}
	/**
	 * Takes a block type, not an index, so empty cells and types beyond usedBlock are skipped. The
	 * clip to the board, 360 by 600 pixels for 9 by 15 cells, hides any part of a sliding block
	 * that lies outside it.
	 */
	private  void paintBlock(Canvas canvas, int i , int x, int y) {
		i-=1;
		if((0<=i)&&(i<usedBlock.length)){
			int w = colNum*caseWidth;
			int h = rowNum*caseWidth;
			canvas.save();
			canvas.clipRect(0, 0, w	, h);
			canvas.drawBitmap(usedBlock[i], x, y, paint);
			canvas.restore();
		}
	} 

	int currentX;
	int currentY;
	int mMatchType=-1;
	/**
	 * Acts only on a press while nothing is animating. The first tap selects that cell as both
	 * cursor and anchor. A later tap in the same row or column swaps with the adjacent cell toward
	 * it, however far away the tap is. Tapping the anchor again, or a cell off its row and column,
	 * drops the selection.
	 */
	public boolean onTouchEvent(MotionEvent event){
    	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		if(!isDown&&!isExchange&&!isReExchange&&moveFrame == 0){
    			((Game)mContext).playSound(Game.mpClick);
    			if(event.getX()>0&&event.getX()<colNum*caseWidth
						&&event.getY()>0&&event.getY()< rowNum*caseWidth){
					if(isSelected){
						int tempX = (int)(event.getX()/caseWidth);
						int tempY = (int)(event.getY()/caseWidth);
						if(tempX>selectedX){
							if(tempY == selectedY){
								moveRight();
							}
							else
								isSelected = false;
						}else if(tempX == selectedX){
							if(tempY>selectedY){
								moveDown();
							}else if(tempY == selectedY){
								isSelected = false;
							}else if(tempY<selectedY){
								moveUp();
							}
						}else if(tempX<selectedX){
							if(tempY == selectedY){
								moveLeft();
							}else
								isSelected = false;
						}						
					}
					else{
						isSelected = true;
						currentX = (int)(event.getX()/caseWidth);
						currentY = (int)(event.getY()/caseWidth);
						selectedX = currentX;
						selectedY = currentY;
					}
				}  
    			break;
    		}
    		return super.onTouchEvent(event);
    	}
    	return super.onTouchEvent(event);
    }
    
	
    /**
     * An arrow key moves the cursor one cell and swaps it when a selection is active. Every path
     * ends in super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode,KeyEvent msg){
    	if(!isDown&&!isExchange&&!isReExchange&&moveFrame == 0){    	
    		switch(keyCode){
    			case KeyEvent.KEYCODE_DPAD_CENTER:
    				if(!isDown&&!isExchange&&!isReExchange){
	    				// The centre key toggles selection at the cursor once it is on the board; the
	    				// arrow keys then swap or just move the cursor.
	    				isSelected = !isSelected && currentX >= 0 && currentY >= 0;
	    				selectedX = currentX;
	    				selectedY = currentY;
	    				break;
    				}
					else
						return super.onKeyDown(keyCode, msg);
    			default:
    				if(!isExchange&&!isReExchange){
						switch(keyCode){
		    	    		case KeyEvent.KEYCODE_DPAD_LEFT:
		    	    			moveLeft();
		    	    			break;
		    	    		case KeyEvent.KEYCODE_DPAD_RIGHT:
		    	    			moveRight();
		    	    			break;
		    	    		case KeyEvent.KEYCODE_DPAD_DOWN:
		    	    			moveDown();
		    	    			break;
		    	    		case KeyEvent.KEYCODE_DPAD_UP:
		    	    			moveUp();
		    	    			break;
    				
							default:
								return super.onKeyDown(keyCode, msg);
						}
	    	    		break;
    				}else
    					return super.onKeyDown(keyCode, msg);
    		}
    		return super.onKeyDown(keyCode, msg);
    	}else
    		return super.onKeyDown(keyCode, msg);
    }
    boolean isSelected;
    /**
     * Runs after every cursor move but only swaps when a selection is active. Clearing the
     * selection means the next move only moves the cursor.
     */
    public void setExchange(){
    	if(isSelected){
    		isExchange = true;
    		isSelected = false;
    		doExchange();
    	}        	
    }
    private void moveRightDown() {
		if (currentX == this.colNum - 1 || currentY == this.rowNum - 1) {
			isSelected = false;
		}
		this.currentX = (++currentX) % this.colNum;
		this.currentY = (++currentY) % this.rowNum;

		setExchange();
	}

	private void moveLeftDown() {
		if (currentX == 0 || currentY == this.rowNum - 1) {
			isSelected = false;
		}
		this.currentX = (--currentX + this.colNum) % this.colNum;
		this.currentY = (++currentY) % this.rowNum;

		setExchange();
	}

	private void moveRightUp() {
		if (currentY == 0 || currentX == this.colNum - 1) {
			isSelected = false;
		}
		this.currentX = (++currentX) % this.colNum;
		this.currentY = (--currentY + this.rowNum) % this.rowNum;	
		setExchange();
	}

	private void moveLeftUp() {
		if (currentX == 0 || currentY == 0) {
			isSelected = false;
		}
		this.currentX = (--currentX + this.colNum) % this.colNum;
		this.currentY = (--currentY + this.rowNum) % this.rowNum;	
		setExchange();
	}

	/**
	 * At the edge the selection is dropped before the cursor wraps, so a wrap never swaps. For
	 * example, moving up from row 0 of 15 lands on row 14 with no exchange.
	 */
	private void moveUp() {
		if (currentY == 0) {
			isSelected = false;
		}
		 this.currentY = (--currentY + this.rowNum) % this.rowNum;
		setExchange();
	}

	private void moveDown() {
		if (currentY == this.rowNum - 1) {
			isSelected = false;
		}
		 this.currentY = (++currentY) % this.rowNum;	
		setExchange();
	}

	private void moveLeft() {
		if (currentX == 0) {
			isSelected = false;
		}
		this.currentX = (--currentX + this.colNum) % this.colNum;
		setExchange();
	}

	private void moveRight() {
		if (currentX == this.colNum - 1) {
			isSelected = false;
		}
		this.currentX = (++currentX) % this.colNum;
		setExchange();
	}
	int scoreSpace;

    /**
     * Draws each decimal digit of abs(num) from a strip of w-wide glyphs ordered 0 to 9. The clip
     * opens a w by h window, and shifting the strip left by digit*w fills it with that glyph. For
     * num 12 at x 22 with w 10, the '2' is clipped to 32..42 and the strip is drawn at 12.
     */
    private void paintNumber(Canvas canvas, int num, int x, int y, int w, int h){
    	String tmpStr = Math.abs(num) + "";
    	for(int i=0;i<tmpStr.length();i++){
    		canvas.save();
    		canvas.clipRect(i*w+x, y, (i+1)*w+x, y+h);
    		canvas.drawBitmap(imgNumber, (i-Integer.parseInt(tmpStr.charAt(i)+""))*w+x, y, paint);
    		canvas.restore();
    	}
    }

	/**
	 * One tick advances the state, requests a redraw and reposts itself after delay milliseconds.
	 */
	public void run() {
		logic();
		invalidate();
		
		postDelayed(this, this.delay);	
	}
	public void setMode(int value) {
		gameState = value;
	}		

}
