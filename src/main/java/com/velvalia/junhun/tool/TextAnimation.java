package com.velvalia.junhun.tool;

import android.text.TextUtils;

import com.velvalia.util.debug.JTAssert;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.font.Letter;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class TextAnimation
{
	public static final int TYPE_DARK_TO_LIGHT_ONE_BY_ONE = 1;

	// the number of character to show
	private int wordNumber = 0;

	// the total number of character in the text
	private int wordCount = 0;

	// is it showing the character
	private boolean isShow = false;

	// is it init yet
	private boolean isInit = false;

	// the display type
	private int animationType = TYPE_DARK_TO_LIGHT_ONE_BY_ONE;

	// callback ref
	private TextAnimationListener lis;

	// the word array
	private Text[] textArray;

	// the speed of the show animation, the number is between 1 and 100
	private int speed;

	// the first line offset
	private float firstLineOffsetX;

	// the leading between words
	private float leadingH = 0;

	// the leading between lines
	private float leadingV = 0;

	// the entry x for every line
	private float startX;

	// the entry y in the top
	private float startY;

	// the total number of line
	private int totalLines;
	
	private Letter preLetter;
	
	private int wordCounterForMax;
	
	private int maxLines;
	
	private float fontLineHeight;

	// wether pause in the middle
	private boolean isPauseInMiddle = false;
	
	//the node list when pause in middle
	private List<AnimationNode> nodeList = new ArrayList<AnimationNode>();
	
	//if true, the animation will show immediately, won't show progressive
	private boolean isImmediately = false;
	
	private int phaseIndex = 0;
	
	private boolean isTeachText;
	
	private boolean isPlayDone = false;
	
	private float targetAlpha = 1;
	
	@SuppressWarnings("static-access")
	public TextAnimation(final Engine engine, final IEntity parent, final float pX, final float pY, final Font pFont, int pFirstLineOffsetX, final String src, 
			int pAutoWrapWidth, final float pDistH, final float pDistV, int pRestrictedH, final int pSpeed, final int pAnimationType)
	{
		 this(engine, parent, pX, pY, pFont, pFirstLineOffsetX, src, pAutoWrapWidth, pDistH, pDistV, pRestrictedH, pSpeed, pAnimationType, false);
	}
	
	@SuppressWarnings({ "static-access", "deprecation" })
	public TextAnimation(final Engine engine, final IEntity parent, final float pX, final float pY, final Font pFont, int pFirstLineOffsetX, final String src, 
			int pAutoWrapWidth, final float pDistH, final float pDistV, int pRestrictedH, final int pSpeed, final int pAnimationType, final boolean isCenter)
	{
		this(engine, parent, pX, pY, pFont, pFirstLineOffsetX, src, pAutoWrapWidth, pDistH, pDistV, pRestrictedH, pSpeed, pAnimationType, isCenter, null);
	}

	/**
	 * text without first line offset, optionally centered
	 */
	@SuppressWarnings("static-access")
	public TextAnimation(final Engine engine, final IEntity parent, final float pX, final float pY,
			final Font pFont, final String src, int pAutoWrapWidth,
			final float pDistH, final float pDistV, int pRestrictedH,
			final int pSpeed, final int pAnimationType, final boolean isCenter)
	{
		this(engine, parent, pX, pY, pFont, 0, src, pAutoWrapWidth, pDistH, pDistV, pRestrictedH, pSpeed, pAnimationType, isCenter, null);
	}
	
	@SuppressWarnings("static-access")
	public TextAnimation(final Engine engine, final IEntity parent, final float pX, final float pY, final Font pFont, final String src, int pAutoWrapWidth, 
			final float pDistH, final float pDistV, int pRestrictedH, final int pSpeed, final int pAnimationType)
	{
		this(engine, parent, pX, pY, pFont, 0, src, pAutoWrapWidth, pDistH, pDistV, pRestrictedH, pSpeed, pAnimationType, false, null);
	}


	/**
	 * 
	 * @param engine : UI engine
	 * @param parent : parent scene
	 * @param pX : X coordinate
	 * @param pY : Y coordinate
	 * @param pFont : font
	 * @param pAutoWrapWidth : auto  wrap width
	 * @param src : text to show
	 * @param pFirstLineOffsetX : offset for first line
	 * @param pDistH : distance between adjacent words
	 * @param pDistV : distance beteen two lines
	 * @param pRestrictedH : limit height, text will line wrap when line height exceeds limitation. @pRestrictedH must not less than @pFont's height
	 * @param pSpeed : animation speed, a number between 1 to 100
	 * @param pAnimationType : currently not used.
	 */
	@SuppressWarnings("static-access")
	public TextAnimation(final Engine engine, final IEntity parent, final float pX, final float pY, final Font pFont, int pFirstLineOffsetX, final String src, int pAutoWrapWidth, 
			final float pDistH, final float pDistV, int pRestrictedH, final int pSpeed, final int pAnimationType, final boolean isCenter, final TextAnimationListener lis)
	{
		JTAssert.assertTrue("Text autoWrapWidth < 0.",pAutoWrapWidth >= 0);
		// pRestrictedH must hold at least one line with its spacing.
		JTAssert.assertTrue("Param restricted height < text's single line height", pFont.getLineHeight() + pDistV <= pRestrictedH);
		JTAssert.assertTrue("Speed is out of range.",pSpeed > 0 && pSpeed <= 100);
		
		// With null or empty text, isInit stays false, so show, hide and release do nothing and no
		// listener is called.
		if (TextUtils.isEmpty(src) == false)
		{
			this.leadingH = pDistH;
			this.leadingV = pDistV;
			this.startY = pY;
			this.startX = pX;
			this.firstLineOffsetX = pFirstLineOffsetX;
			wordCount = src.length();
			textArray = new Text[wordCount];
			
			// get the count of animation line and width of each text
			final Text temp = new Text(0, 0, pFont, src, engine.getVertexBufferObjectManager());
			final IFont iFont = temp.getFont();
			
			// calculate the x and y for each word
			float tempX = pX;
			int lineCount = 0;
			for (int i = 0; i < textArray.length; i++)
			{
				// prepare word and font
				String word = "" + src.charAt(i);
				
				FontUtils.measureText(pFont, word);
				
				Letter curLetter = iFont.getLetter(src.charAt(i));

				// Layout width of the character: its advance minus its left offset.
				float cuLen = curLetter.mAdvance - curLetter.mOffsetX;
				
				// judge whether need to word wrap or not
				boolean hasWordWrap = false;
				
				// word wrap based on the int's value, not the text content
				if (tempX + cuLen > pAutoWrapWidth + pX && pAutoWrapWidth != 0)
				{
					tempX = pX;
					lineCount++;
					hasWordWrap = true;
				}
				
				// handle the first line offset
				else if (pFirstLineOffsetX != 0 && pAutoWrapWidth != 0 && tempX + cuLen + pFirstLineOffsetX > pAutoWrapWidth + pX)
				{
					tempX = pX;
					lineCount++;
					pFirstLineOffsetX = 0;
					hasWordWrap = true;
				}
				
				// handle the word wrap based on the special symbol, previous word is wrap symbol
				if (hasWordWrap == false && i > 0 && src.charAt(i - 1) == '@')
				{
					tempX = pX;
					lineCount++;
				}
				else if (hasWordWrap == true && i >= 0 && src.charAt(i) == '@')
				{
					lineCount--;
					tempX = pX + pAutoWrapWidth;
				}
				
				TextOptions pTextOptions = new TextOptions();
				pTextOptions.setHorizontalAlign(HorizontalAlign.CENTER);
				
				// pFirstLineOffsetX is added to every character until the offset-aware wrap above
				// sets it to 0.
				textArray[i] = new Text(pFirstLineOffsetX + tempX, lineCount
						* (pFont.getLineHeight() + pDistV) + pY, pFont, "" + src.charAt(i),
						engine.getVertexBufferObjectManager());
				
				textArray[i].setTextOptions(pTextOptions);
				textArray[i].setVisible(false);

				// attach each word to the parent
				parent.attachChild(textArray[i]);
				
				//will the word make text exceed the limit
				if (wordCounterForMax != 0 && (((lineCount + 1) - (maxLines * nodeList.size())) * (pFont.getLineHeight() + pDistV)) > pRestrictedH)
				{
					// The node takes the characters counted before this one; this character is
					// counted into the next node by the increment below.
					AnimationNode node = new AnimationNode();
					//some words reach the max line height
					node.wordCount = wordCounterForMax;
					
					//when the node add to list first, need pause
					node.isNeedPause = nodeList.size() == 0;
					wordCounterForMax = 0;
					// Set only at the first page break, where lineCount equals the number of lines
					// on one page; showNextPhase scrolls by this many lines.
					maxLines = maxLines == 0 ? lineCount : maxLines;
					fontLineHeight = pFont.getLineHeight() + pDistV;
					nodeList.add(node);
				}
				//or is this the last word
				if (i == textArray.length - 1)
				{
					// Counts the last character itself into the closing node, since the shared
					// increment below runs after the node is added.
					wordCounterForMax ++;
					AnimationNode node = new AnimationNode();
					//this is the last word
					node.wordCount = wordCounterForMax;
					
					//when the node add to list first, need pause
					node.isNeedPause = nodeList.size() == 0;
					wordCounterForMax = 0;
					nodeList.add(node);
				}
				
				wordCounterForMax ++;

				tempX += cuLen + pDistH;
				
				preLetter = curLetter;
			}
			
			//if need to center, transform all text
			if (isCenter)
			{
				// tempX ends past the last character and its trailing pDistH, so this is the width
				// of the last line. Example: a wrap width of 200 and a width of 120 shift every
				// character right by 40.
				float allTextWidth = tempX - pX;
				float xOffset = (pAutoWrapWidth - allTextWidth) / 2;
				for (int i = 0; i < textArray.length; i ++)
				{
					textArray[i].setX(textArray[i].getX() + xOffset);
				}
			}
			
			// since line number start from 0.
			totalLines = lineCount + 1;
			this.animationType = pAnimationType;
			this.speed = pSpeed;
			this.lis = lis;
			isInit = true;
		}
	}
	
	public void scrolling(float pDistanceX, float pDistanceY)
	{
		// Only the vertical distance is applied.
		if (textArray != null)
		{
			for (int i = 0; i < textArray.length; i ++)
			{
				textArray[i].setY(textArray[i].getY() + pDistanceY);
			}
		}
	}
	
	public float getStartX()
	{
		return this.startX;
	}
	
	public float getStartY()
	{
		return this.startY;
	}
	
	public float getX()
	{
		if (textArray == null || textArray.length == 0)
		{
			return 0;
		}
		return textArray[0].getX() - this.firstLineOffsetX - this.startX;
	}
	
	public float getY()
	{
		if (textArray == null || textArray.length == 0)
		{
			return 0;
		}
		return textArray[0].getY() - this.startY;
	}

	public float getHeight()
	{
		if (textArray == null || textArray.length == 0)
		{
			return 0;
		}
		
		float totalHeight = 0.f;
		for (int i = 0; i < this.totalLines; i ++)
		{
			totalHeight += textArray[0].getFont().getLineHeight() + leadingV;
		}
		
		return totalHeight;
	}

	public void setAlpha(float pAlpha)
	{
		if (textArray != null)
		{
			for (int i = 0; i < textArray.length; i++)
			{
				textArray[i].setAlpha(pAlpha);
			}
		}
	}
	
	public void setAnimationListener(TextAnimationListener lis)
	{
		this.lis = lis;
	}
	
	/**
	 * text will showed immediately
	 * @param isImmediately
	 */
	public void setImmediately(boolean isImmediately)
	{
		this.isImmediately = isImmediately;
	}
	
	public boolean isImmediately()
	{
		return isImmediately;
	}
	
	/**
	 * show the text animation
	 */
	public void show()
	{
		this.show(false);
	}
	
	/**
	 * is text for teach mode or not
	 */
	public void setTeachMode()
	{
		isTeachText = true;
	}
	
	public boolean isTeachText()
	{
		return isTeachText;
	}
	
	/**
	 * Sets the current alpha of every character and the alpha that later fades end at; does
	 * nothing once released.
	 */
	public void setTargetAlpha(float pAlpha)
	{
		if (textArray != null)
		{
			for (int i = 0; i < textArray.length; i++)
			{
				textArray[i].setAlpha(pAlpha);
			}
			targetAlpha = pAlpha;
			return;
		}
	}

	/**
	 * show the text animation from beginning.
	 * @param isImmediately : True means text is shown immediately without animation delay.
	 */
	public void show(final boolean isImmediately)
	{
		// A call made while the text is playing, or after release, does nothing.
		if (isShow == false && isInit == true)
		{
			this.isImmediately = isImmediately;
			
			if (lis != null)
			{
				lis.onTextAniamtionStart();
			}

			// hide all entity on start
			for (int i = 0; i < textArray.length; i++)
			{
				// Characters become visible but fully transparent; each one becomes readable only
				// when its fade runs.
				textArray[i].setAlpha(0f);
				textArray[i].setVisible(true);
			}
			
			//reset node list
			for (int i = 0; i < nodeList.size(); i ++)
			{
				// Every node gets isNeedPause = true, so the first node in the list becomes the
				// current page. moveToNextNode then clears the flag on the current node, which
				// makes the next one current.
				nodeList.get(i).reset();
			}
			
			isShow = true;
			
			isPauseInMiddle = false;
			
			wordNumber = 0;

			// show from the first word
			showNext();
		}
	}

	/**
	 * show the next character.
	 */
	private void showNext()
	{
		// Reached once hide has stopped the animation; the listener still gets the finish call.
		if (isShow == false)
		{
			if (lis != null)
			{
				lis.onTextAniamtionFinish();
			}
		}
		else if (wordNumber >= wordCount)
		{
			isShow = false;
			
			if (lis != null)
			{
				lis.onTextAniamtionFinish();
			}
			
			isPlayDone = true;
		}
		else
		{
			if (lis != null)
			{
				lis.onTextAniamtionUpdate();
			}

			final int wordIndex = wordNumber;

			// The fade lasts 10 / speed seconds: 0.1 s at speed 100, 10 s at speed 1. In immediate
			// mode the tiny duration still runs the listener, so the chain of characters
			// continues.
			AlphaModifier alphaModifier = new AlphaModifier(isImmediately == false ? 10f/speed: 0.0001f, 0f, targetAlpha, new IEntityModifier.IEntityModifierListener()
			{
				boolean isTriggerNext = false;
				
				long startTime = 0;
				
				long wholeTime = 0;

				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem)
				{
					startTime = System.nanoTime();
					wholeTime = (long)(10f/speed * 1000000000);
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem)
				{
					// Covers a fade that ends before onManagedUpdate has advanced; isTriggerNext
					// keeps the next character from being started twice.
					if (isTriggerNext == false)
					{
						//if a node is finished, need pause for user to read, so node number ++ to stop the update
						AnimationNode curNode = findCurrentNode();
						if (curNode != null)
						{
							curNode.curWordIndex ++;
							
							//when meet a need pause node last word, need to press to move to next node
							if (curNode.isLastWord())
							{
								isTriggerNext = true;
								isPauseInMiddle = true;
								
								//auto analysis text
								if (isTeachText)
								{
									new Thread()
									{
										@Override
										public void run()
										{
											//last line, need read out, and auto move to next step
											try {
												Thread.sleep(500);
											} catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											
											TouchEvent event = new TouchEvent();
											TouchEvent.obtain(0, 0, 0, 0, null);
											JunHunPeopleDialogMgr.instance().onTouchedIfDialogShowing(event);
											JunHunPeopleDialogMgr.instance().setCanExit(true);
										}
									}.start();									
								}
								
								return;
							}
						}
					
						isTriggerNext = true;
						
						// show next word
						showNext();
					}
				}

				@Override
				public void onManagedUpdate(
						IModifier<IEntity> pModifier, IEntity pItem)
				{
					//invisible text doesn't need to calculate
					if (targetAlpha == 0)
					{
						return;
					}
					
					//use time to calculate is it need to trigger next
					long curTime = System.nanoTime();
					long deltaTime = curTime - startTime;
					
					if (isImmediately)
					{
						textArray[wordIndex].setAlpha(1f);
					}

					// The next character starts before this one has finished fading, after a share
					// of the fade that shrinks with speed. At speed 100 that is 0.05 * 0.1 s = 5
					// ms; at speed 1 it is 0.248 * 10 s = 2.48 s. In immediate mode it starts on
					// the first update.
					if (isTriggerNext == false && deltaTime >= (isImmediately == false ? wholeTime * (0.25f - 0.2f * speed / 100f) : 0f))
					{
						isTriggerNext = true;
						
						//if a node is finished, need pause for user to read, so node number ++ to stop the update
						AnimationNode curNode = findCurrentNode();
						if (curNode != null)
						{
							curNode.curWordIndex ++;
							
							//when meet a need pause node last word, need to press to move to next node
							if (curNode.isLastWord())
							{
								isTriggerNext = true;
								isPauseInMiddle = true;
								
								if (isTeachText)
								{
									
									new Thread()
									{
										@Override
										public void run()
										{
											//should pause for waiting for touched, this is last line, move to next page
											try {
												Thread.sleep(2000);
											} catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											
											TouchEvent event = new TouchEvent();
											TouchEvent.obtain(0, 0, 0, 0, null);
											JunHunPeopleDialogMgr.instance().onTouchedIfDialogShowing(event);
											JunHunPeopleDialogMgr.instance().setCanExit(true);	
										}
									}.start();									
								}
								
								return;
							}
						}
					
						// show next word
						showNext();
					}
				}
			});

			alphaModifier.setAutoUnregisterWhenFinished(true);

			// '@' is skipped without a fade but still counts toward the current page, so a page
			// can also end on it.
			if (textArray[wordNumber].getText().equals("@"))
			{
				++wordNumber;
				//if a node is finished, need pause for user to read, so node number ++ to stop the update
				AnimationNode curNode = findCurrentNode();
				if (curNode != null)
				{
					curNode.curWordIndex ++;
					
					//when meet a need pause node last word, need to press to move to next node
					if (curNode.isLastWord())
					{
						isPauseInMiddle = true;
						return;
					}					
				}
			
				// show next word
				showNext();
			}
			else
			{
				// show word
				textArray[wordNumber].clearEntityModifiers();
				textArray[wordNumber].setVisible(true);
				
				//register the entity modifier only when the target alpha is not zero
				if (targetAlpha != 0)
				{
					textArray[wordNumber].registerEntityModifier(alphaModifier);
				}

				++wordNumber;
			}
		}
	}
	
	/**
	 * show next phase of the text animation.
	 * @return if there's no more phase, after called, will return false.
	 */
	public boolean showNextPhase()
	{
		// When the animation is not paused between pages, this does nothing and returns true.
		if (isPauseInMiddle && isShow)
		{
			boolean canMove = moveToNextNode();
			if (canMove)
			{
				//recalculate line of the text, y becomes smaller
				isImmediately = false;
				for (int i = 0; i < textArray.length; i ++)
				{
					// Moves all characters up by one page of lines, so the next page starts at the
					// top.
					textArray[i].setY(textArray[i].getY() - fontLineHeight * maxLines);
				}
				
				// Counted after moveToNextNode, so this hides every character on the pages before
				// the new current one.
				for (int i = 0; i < needDisappearWordCount(); i ++)
				{
					textArray[i].setVisible(false);
				}				
				
				isPauseInMiddle = false;
				
				//keep playing
				showNext();
				return true;
			}
			
			//can't move to others, already in the last node
			return false;
		}
		
		return true;
	}
	
	/**
	 * on calling show text, next phase animation will auto show.
	 * @return
	 */
	public boolean isPauseInMiddle()
	{
		return isPauseInMiddle;
	}
	
	/**
	 * try to move to next node
	 * @return true: successfully moved, false : already in last node
	 * To keep integrity of the text, there should never be a node isNeedPause is both true.
	 */
	private boolean moveToNextNode()
	{
		int curNodeIndex = findCurrentNodeIndex();
		if (curNodeIndex == -1)
		{
			//when this happens, there must be some bugs
			return false;
		}
		
		int index = findCurrentNodeIndex();
		if (index == nodeList.size() - 1)
		{
			return false;
		}
		else
		{
			// After a move only the nodes from the new current one onward keep isNeedPause.
			nodeList.get(index).isNeedPause = false;
			nodeList.get(index + 1).isNeedPause = true;
			return true;
		}
	}

	/**
	 * hide all text.
	 */
	public void hide()
	{
		if (isInit)
		{
			isShow = false;
			
			// Puts the first character back at startY, undoing both scrolling and page shifts, so
			// a later show starts on the first page.
			float offsetY = this.startY - textArray[0].getY();

			for (int i = 0; i < textArray.length; i++)
			{
				textArray[i].clearEntityModifiers();
				textArray[i].setVisible(false);
				textArray[i].setY(textArray[i].getY() + offsetY);
			}
		}
	}
	
	
	
	public float getLeading()
	{
		return leadingH;
	}

	/**
	 * release all the resource of the animation.
	 */
	public void release()
	{
		if (isInit)
		{
			isInit = false;
			isShow = false;

			for (int i = 0; i < textArray.length; i++)
			{
				textArray[i].setVisible(false);
				textArray[i].clearEntityModifiers();
			}

			for (int i = 0; i < textArray.length; i++)
			{
				textArray[i].detachSelf();
				textArray[i].dispose();
			}

			// From here on the getters return 0, and hide and show do nothing.
			textArray = null;
		}
	}
	
	/**
	 * find current node should be shown
	 * @return
	 */
	private AnimationNode findCurrentNode()
	{
		for (int i = 0; i < nodeList.size(); i ++)
		{
			if (nodeList.get(i).isNeedPause)
			{
				return nodeList.get(i);
			}
		}	
		
		return null;	
	}
	
	private int findCurrentNodeIndex()
	{
		for (int i = 0; i < nodeList.size(); i ++)
		{
			if (nodeList.get(i).isNeedPause)
			{
				return i;
			}
		}	
		
		return -1;	
	}
	
	/**
	 * Sum of the word counts of the nodes before the current one; returns 0 when no node is
	 * current.
	 */
	private int needDisappearWordCount()
	{
		int total = 0;
		for (AnimationNode node : nodeList)
		{
			if (node.isNeedPause)
			{
				return total;
			}
			else
			{
				total += node.wordCount;
			}
		}
		
		// no node is pausing
		return 0;
	}
	
	class AnimationNode
	{
		//total word count
		private int wordCount;
		
		//index of current word
		private int curWordIndex;
		
		//is this node pause to let user to read
		private boolean isNeedPause;
		
		private void reset()
		{
			curWordIndex = 0;
			isNeedPause = true;
		}
		
		/**
		 * True once every character of the node, '@' included, has been counted.
		 */
		private boolean isLastWord()
		{
			return curWordIndex == wordCount;
		}
	}

	public interface TextAnimationListener
	{

		public void onTextAniamtionStart();

		public void onTextAniamtionUpdate();

		public void onTextAniamtionFinish();
		
	}
}
