// Stand-in for cocos2d-android's CCNode (no registry serves the engine): the scene tree, its
// timers and actions, ticked by CCDirector's frame loop. Nothing is drawn.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	protected CGPoint position_ = CGPoint.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.make(0, 0);
	protected float scaleX_ = 1, scaleY_ = 1, rotation_ = 0;
	protected boolean visible_ = true;
	protected boolean isRunning_ = false;
	protected int tag_ = -1;
	protected int zOrder_ = 0;
	protected CCNode parent_;
	protected final List<CCNode> children_ = new ArrayList<CCNode>();
	private final List<Timer> timers = new ArrayList<Timer>();
	private final List<CCAction> actions = new ArrayList<CCAction>();

	private static class Timer {
		final String selector;
		final UpdateCallback callback;
		final float interval;
		float elapsed;

		Timer(String selector, UpdateCallback callback, float interval) {
			this.selector = selector;
			this.callback = callback;
			this.interval = interval;
		}
	}

	public static CCNode node() {
		return new CCNode();
	}

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	/**
	 * Nothing here checks that the child is still unattached, unlike the engine, which asserts
	 * that a child has no parent yet.
	 */
	public void addChild(CCNode child, int z, int tag) {
		child.zOrder_ = z;
		child.tag_ = tag;
		child.parent_ = this;
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder_ > z)
			i--;
		children_.add(i, child);
		if (isRunning_)
			child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.remove(child))
			return;
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<CCNode>(children_))
			removeChild(child, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode child : children_)
			if (child.tag_ == tag)
				return child;
		return null;
	}

	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getParent() {
		return parent_;
	}

	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : children_)
			child.cleanup();
	}

	public void onEnter() {
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onEnter();
		isRunning_ = true;
	}

	public void onExit() {
		isRunning_ = false;
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onExit();
	}

	public boolean isRunning() {
		return isRunning_;
	}

	public void setPosition(float x, float y) {
		position_ = CGPoint.ccp(x, y);
	}

	public void setPosition(CGPoint pos) {
		setPosition(pos.x, pos.y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position_.x, position_.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGPoint.ccp(x, y);
	}

	public CGSize getContentSize() {
		return contentSize_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public int getTag() {
		return tag_;
	}

	/** A point of this node's space in the screen's (GL, origin bottom left); rotation is not applied. */
	public CGPoint convertToWorldSpace(float x, float y) {
		float px = position_.x + (x - anchorPoint_.x * contentSize_.width) * scaleX_;
		float py = position_.y + (y - anchorPoint_.y * contentSize_.height) * scaleY_;
		return parent_ == null ? CGPoint.ccp(px, py) : parent_.convertToWorldSpace(px, py);
	}

	/**
	 * This draws nothing, whereas the engine's nodes draw through GL.
	 */
	public void draw(GL10 gl) {
	}

	/**
	 * The engine's visit also pushes this node's transform onto GL around the drawing, but here
	 * only the order of the visits is kept.
	 */
	public void visit(GL10 gl) {
		if (!visible_)
			return;
		List<CCNode> children = new ArrayList<CCNode>(children_);
		int i = 0;
		for (; i < children.size() && children.get(i).zOrder_ < 0; i++)
			children.get(i).visit(gl);
		draw(gl);
		for (; i < children.size(); i++)
			children.get(i).visit(gl);
	}

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/**
	 * Timers are kept on the node here, whereas the engine registers them with its shared
	 * scheduler.
	 */
	public void schedule(String selector, float interval) {
		unschedule(selector);
		timers.add(new Timer(selector, null, interval));
	}

	public void schedule(UpdateCallback callback) {
		unschedule(callback);
		timers.add(new Timer(null, callback, 0));
	}

	public void unschedule(String selector) {
		for (Timer t : new ArrayList<Timer>(timers))
			if (selector.equals(t.selector))
				timers.remove(t);
	}

	public void unschedule(UpdateCallback callback) {
		for (Timer t : new ArrayList<Timer>(timers))
			if (t.callback == callback)
				timers.remove(t);
	}

	public void unscheduleAllSelectors() {
		timers.clear();
	}

	/**
	 * Actions are kept on the node here, whereas the engine hands them to its shared action
	 * manager.
	 */
	public CCAction runAction(CCAction action) {
		action.startWithTarget(this);
		actions.add(action);
		return action;
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** One frame of this node's timers, as the engine's scheduler gives it. */
	public void tickTimers(float dt) {
		for (Timer t : new ArrayList<Timer>(timers)) {
			if (!isRunning_ || !timers.contains(t))
				continue;
			t.elapsed += dt;
			if (t.elapsed < t.interval)
				continue;
			float elapsed = t.elapsed;
			t.elapsed = 0;
			if (t.callback != null)
				t.callback.update(elapsed);
			else
				invoke(this, t.selector, float.class, elapsed);
		}
	}

	/** One frame of this node's running actions, as the engine's action manager gives it. */
	public void tickActions(float dt) {
		for (CCAction a : new ArrayList<CCAction>(actions)) {
			if (isRunning_ && actions.contains(a) && a.step(dt))
				actions.remove(a);
		}
	}

	/** Calls target.selector(arg), or target.selector() when argType is null, as the engine's selectors are called. */
	public static void invoke(Object target, String selector, Class<?> argType, Object arg) {
		try {
			if (argType == null) {
				Method m = target.getClass().getMethod(selector);
				m.invoke(target);
			} else {
				Method m = target.getClass().getMethod(selector, argType);
				m.invoke(target, arg);
			}
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("no selector " + selector + " on " + target.getClass().getName(), e);
		}
	}
}
