/*
 * Fills annotated fields and binds annotated methods by reflection, given a Finder that supplies
 * views, a Context and optional extras. Each public entry point wraps its host in a Finder, then
 * inject walks the target's class and its superclasses up to the first android., java. or javax.
 * class. Fields get views, view lists, converted extras or system services. Methods become click
 * or item-click listeners wrapped with optional before/after hooks. Views must already exist when
 * injection runs, since lookups happen once and nothing is retried. Field names are resolved to
 * R.id values through a static cache shared by all calls.
 */
package cn.zenrorio.saf.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectSystemService;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.InjectViews;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.inject.annotation.OnItemClick;
import cn.zenrorio.saf.log.L;

/**
 * Reflection-based injection of views, extras, system services and click handlers into an Activity,
 * a Dialog or any object holding a root view.
 */
public final class Injector {

	/** Cache of "package:name" to resolved R.id values (0 when there is no such id). */
	private static final Map<String, Integer> ID_CACHE = new ConcurrentHashMap<String, Integer>();

	private Injector() {
	}

	/**
	 * Injects an activity after its content view is set; extras come from its intent.
	 */
	public static void injectInto(final Activity activity) {
		if (activity == null) {
			return;
		}
		// Only this Finder overrides getExtras, so only activities feed @InjectExtra fields; in
		// dialogs and root-view targets those fields keep their defaults.
		inject(activity, new Finder() {
			@Override
			View findViewById(int id) {
				return activity.findViewById(id);
			}

			@Override
			Context getContext() {
				return activity;
			}

			@Override
			Bundle getExtras() {
				// An activity without an intent gives null extras, and every @InjectExtra field is
				// then skipped.
				Intent intent = activity.getIntent();
				return intent == null ? null : intent.getExtras();
			}
		});
	}

	/**
	 * Injects a dialog after its content view is set.
	 */
	public static void injectInto(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		inject(dialog, new Finder() {
			@Override
			View findViewById(int id) {
				return dialog.findViewById(id);
			}

			@Override
			Context getContext() {
				return dialog.getContext();
			}
		});
	}

	/**
	 * Injects any object (fragment, view holder, ...) looking views up under the given root.
	 */
	public static void injectInto(Object target, final View root) {
		// Unlike the other entry points, a null here is logged before returning.
		if (target == null || root == null) {
			L.e("Injector", "injectInto skipped: target or root view is null");
			return;
		}
		inject(target, new Finder() {
			@Override
			View findViewById(int id) {
				return root.findViewById(id);
			}

			@Override
			Context getContext() {
				return root.getContext();
			}
		});
	}

	/** Where views, ids, services and extras come from. */
	private abstract static class Finder {
		abstract View findViewById(int id);

		abstract Context getContext();

		Bundle getExtras() {
			return null;
		}
	}

	private static void inject(Object target, Finder finder) {
		Bundle extras = null;
		// extrasRead tells "not read yet" apart from "read and null", so getExtras runs at most
		// once per inject call and only when some field has @InjectExtra.
		boolean extrasRead = false;
		// Subclass fields are handled before the fields of their superclasses.
		for (Class<?> clazz = target.getClass(); clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				// Only one field annotation is honoured per field, checked in the order view,
				// views, extra, service; a method may carry both @OnClick and @OnItemClick and
				// gets both bindings.
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					injectView(target, field, injectView, finder);
					continue;
				}
				InjectViews injectViews = field.getAnnotation(InjectViews.class);
				if (injectViews != null) {
					injectViews(target, field, injectViews, finder);
					continue;
				}
				InjectExtra injectExtra = field.getAnnotation(InjectExtra.class);
				if (injectExtra != null) {
					if (!extrasRead) {
						extras = finder.getExtras();
						if (extras != null) {
							// The target's class loader is needed to unmarshal Parcelable or
							// Serializable extras of app classes from the Bundle.
							extras.setClassLoader(target.getClass().getClassLoader());
						}
						extrasRead = true;
					}
					injectExtra(target, field, injectExtra, extras);
					continue;
				}
				InjectSystemService service = field.getAnnotation(InjectSystemService.class);
				if (service != null) {
					injectSystemService(target, field, service, finder);
				}
			}
			for (Method method : clazz.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					bindOnClick(target, method, onClick, finder);
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					bindOnItemClick(target, method, onItemClick, finder);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> clazz) {
		String name = clazz.getName();
		// For a target extending android.app.Activity the walk ends at Activity, so framework
		// fields and methods are never scanned.
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	// ---- fields ----

	private static void injectView(Object target, Field field, InjectView ann, Finder finder) {
		int id = ann.id();
		if (id == 0) {
			// With no id given, the field name is looked up as an id; a field titleText needs
			// R.id.titleText in the context's package.
			id = resolveId(finder.getContext(), field.getName());
			if (id == 0) {
				L.e("Injector", "no R.id." + field.getName() + " for " + describe(field));
				return;
			}
		}
		View view = finder.findViewById(id);
		if (view == null) {
			L.d("Injector", "view " + id + " not found for " + describe(field));
			return;
		}
		// Type is checked before setting, so a mismatched view is logged instead of making
		// field.set throw.
		if (!field.getType().isInstance(view)) {
			L.e("Injector", "view " + id + " is a " + view.getClass().getName() + ", not assignable to " + describe(field));
			return;
		}
		setField(target, field, view);
	}

	private static void injectViews(Object target, Field field, InjectViews ann, Finder finder) {
		// The field must accept an ArrayList, so List, Collection or Object fields pass and a
		// LinkedList field does not.
		if (!field.getType().isAssignableFrom(ArrayList.class)) {
			L.e("Injector", "@InjectViews needs a List field: " + describe(field));
			return;
		}
		// Positions follow the ids; a missing view keeps its slot as null so indexes stay aligned.
		List<View> views = new ArrayList<View>(ann.ids().length);
		for (int id : ann.ids()) {
			View view = finder.findViewById(id);
			if (view == null) {
				L.e("Injector", "view " + id + " not found for " + describe(field));
			}
			views.add(view);
		}
		setField(target, field, views);
	}

	private static void injectExtra(Object target, Field field, InjectExtra ann, Bundle extras) {
		if (extras == null) {
			return;
		}
		// An empty key means the extra is looked up under the field's own name.
		String key = ann.key().length() == 0 ? field.getName() : ann.key();
		if (!extras.containsKey(key)) {
			return;
		}
		Object raw = extras.get(key);
		if (raw == null) {
			// An explicit null extra is treated like an absent one: the field keeps its default.
			return;
		}
		// convert returns null when no conversion fits; since a null extra was already skipped,
		// null here only means a mismatch.
		Object value = convert(raw, field.getType());
		if (value == null) {
			L.e("Injector", "extra " + key + " (" + raw.getClass().getName() + ") does not fit " + describe(field));
			return;
		}
		setField(target, field, value);
	}

	private static void injectSystemService(Object target, Field field, InjectSystemService ann, Finder finder) {
		Context context = finder.getContext();
		// The service is requested by the name the annotation holds; a missing context counts as
		// unavailable.
		Object service = context == null ? null : context.getSystemService(ann.value());
		if (service == null) {
			L.e("Injector", "system service " + ann.value() + " unavailable for " + describe(field));
			return;
		}
		if (!field.getType().isInstance(service)) {
			L.e("Injector", "system service " + ann.value() + " is not assignable to " + describe(field));
			return;
		}
		setField(target, field, service);
	}

	/**
	 * Converts an extra to the field type: same type as is, numbers between numeric types, strings parsed.
	 * Returns null when no sensible conversion exists.
	 */
	private static Object convert(Object value, Class<?> type) {
		// Primitive field types are boxed so isInstance works, e.g. an int field accepts an
		// Integer extra unchanged.
		Class<?> boxed = box(type);
		if (boxed.isInstance(value)) {
			return value;
		}
		if (boxed == String.class) {
			// A String field accepts text, numbers and booleans through toString, e.g. Integer 5
			// becomes "5"; any other value type gives null.
			return (value instanceof CharSequence || value instanceof Number || value instanceof Boolean)
					? value.toString() : null;
		}
		try {
			// Numbers narrow like Java casts: a Long 300 for a byte field becomes 44, and a Double
			// 2.9 for an int field becomes 2.
			if (value instanceof Number) {
				Number n = (Number) value;
				if (boxed == Integer.class) {
					return n.intValue();
				} else if (boxed == Long.class) {
					return n.longValue();
				} else if (boxed == Double.class) {
					return n.doubleValue();
				} else if (boxed == Float.class) {
					return n.floatValue();
				} else if (boxed == Short.class) {
					return n.shortValue();
				} else if (boxed == Byte.class) {
					return n.byteValue();
				}
			} else if (value instanceof String) {
				// Text is trimmed before parsing, so " 42 " gives 42, while "abc" throws
				// NumberFormatException and ends in null.
				String s = ((String) value).trim();
				if (boxed == Integer.class) {
					return Integer.valueOf(s);
				} else if (boxed == Long.class) {
					return Long.valueOf(s);
				} else if (boxed == Double.class) {
					return Double.valueOf(s);
				} else if (boxed == Float.class) {
					return Float.valueOf(s);
				} else if (boxed == Boolean.class) {
					// Only "true" or "false" in any case convert; "yes" or "1" fall through to
					// null.
					if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
						return Boolean.valueOf(s);
					}
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Reached for pairs with no rule, such as a number for a boolean field or text for a char
		// field.
		return null;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		}
		return type;
	}

	private static void setField(Object target, Field field, Object value) {
		try {
			// setAccessible lets private fields be set; failures are logged and the remaining
			// fields are still processed.
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			L.e("Injector: cannot set " + describe(field), e);
		} catch (IllegalArgumentException e) {
			L.e("Injector: cannot set " + describe(field), e);
		}
	}

	// ---- methods ----

	private static void bindOnClick(Object target, Method method, OnClick ann, Finder finder) {
		Class<?>[] params = method.getParameterTypes();
		// The single parameter must be View or a supertype of it; a (Button) parameter is rejected
		// because a listener only knows it holds a View.
		boolean withView = params.length == 1 && params[0].isAssignableFrom(View.class);
		if (params.length != 0 && !withView) {
			L.e("Injector", "@OnClick method must take () or (View): " + describe(method));
			return;
		}
		method.setAccessible(true);
		// Hooks and accessibility are settled once at bind time, so each click only invokes cached
		// Method objects.
		Method before = findHook(target, ann.before());
		Method after = findHook(target, ann.after());
		// One handler instance is shared by every id in the annotation.
		ClickHandler handler = new ClickHandler(target, method, withView, before, after);
		for (int id : ann.id()) {
			View view = finder.findViewById(id);
			if (view == null) {
				L.d("Injector", "view " + id + " not found for @OnClick " + describe(method));
				continue;
			}
			view.setOnClickListener(handler);
		}
	}

	private static void bindOnItemClick(Object target, Method method, OnItemClick ann, Finder finder) {
		Class<?>[] params = method.getParameterTypes();
		// Position and id must be exactly int and long, while the first two parameters may also be
		// supertypes of AdapterView and View.
		if (params.length != 4 || !params[0].isAssignableFrom(AdapterView.class)
				|| !params[1].isAssignableFrom(View.class) || params[2] != int.class || params[3] != long.class) {
			L.e("Injector", "@OnItemClick method must take (AdapterView<?>, View, int, long): " + describe(method));
			return;
		}
		method.setAccessible(true);
		Method before = findHook(target, ann.before());
		Method after = findHook(target, ann.after());
		ItemClickHandler handler = new ItemClickHandler(target, method, before, after);
		for (int id : ann.id()) {
			View view = finder.findViewById(id);
			if (view == null) {
				L.d("Injector", "view " + id + " not found for @OnItemClick " + describe(method));
				continue;
			}
			if (!(view instanceof AdapterView)) {
				L.e("Injector", "view " + id + " is not an AdapterView for @OnItemClick " + describe(method));
				continue;
			}
			((AdapterView<?>) view).setOnItemClickListener(handler);
		}
	}

	/**
	 * Finds {@code name(Method, View)} in the target's class hierarchy; null (logged) when the name is empty
	 * or no such method exists.
	 */
	private static Method findHook(Object target, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		// Unlike inject, this search climbs through framework classes too, and the hook must
		// declare exactly (Method, View) as its parameters.
		for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method hook = clazz.getDeclaredMethod(name, Method.class, View.class);
				hook.setAccessible(true);
				return hook;
			} catch (NoSuchMethodException ignored) {
				// keep looking in the superclass
			}
		}
		L.d("Injector", "hook " + name + "(Method, View) not found in " + target.getClass().getName() + "; skipped");
		return null;
	}

	private static void invoke(Object target, Method method, Object... args) {
		try {
			// Boxed position and id arguments are unboxed by Method.invoke to match the int and
			// long parameters.
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The handler's own RuntimeException or Error is rethrown unchanged, so it surfaces
			// from the listener as if thrown directly; a checked exception is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Click listener calling before hook, the annotated method and after hook. */
	private static final class ClickHandler implements View.OnClickListener {
		private final Object target;
		private final Method method;
		private final boolean withView;
		private final Method before;
		private final Method after;

		ClickHandler(Object target, Method method, boolean withView, Method before, Method after) {
			this.target = target;
			this.method = method;
			this.withView = withView;
			this.before = before;
			this.after = after;
		}

		@Override
		public void onClick(View v) {
			if (before != null) {
				// Each hook receives the annotated method and the clicked view; if the before hook
				// throws, neither the method nor the after hook runs.
				invoke(target, before, method, v);
			}
			if (withView) {
				invoke(target, method, v);
			} else {
				invoke(target, method);
			}
			if (after != null) {
				invoke(target, after, method, v);
			}
		}
	}

	/** Item click listener calling before hook, the annotated method and after hook. */
	private static final class ItemClickHandler implements AdapterView.OnItemClickListener {
		private final Object target;
		private final Method method;
		private final Method before;
		private final Method after;

		ItemClickHandler(Object target, Method method, Method before, Method after) {
			this.target = target;
			this.method = method;
			this.before = before;
			this.after = after;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (before != null) {
				invoke(target, before, method, view);
			}
			// The listener's four arguments are passed through in order, matching the signature
			// checked in bindOnItemClick.
			invoke(target, method, parent, view, position, id);
			if (after != null) {
				invoke(target, after, method, view);
			}
		}
	}

	// ---- helpers ----

	private static int resolveId(Context context, String name) {
		if (context == null) {
			// A missing context resolves to 0, which callers treat as no such id.
			return 0;
		}
		String packageName = context.getPackageName();
		// The package name is part of the key, so contexts of different packages never share an
		// entry.
		String key = packageName + ":" + name;
		Integer cached = ID_CACHE.get(key);
		if (cached != null) {
			return cached;
		}
		int id = context.getResources().getIdentifier(name, "id", packageName);
		// A result of 0 is cached too, so a missing name is looked up in resources only once.
		ID_CACHE.put(key, id);
		return id;
	}

	private static String describe(Field field) {
		return field.getDeclaringClass().getName() + "." + field.getName();
	}

	private static String describe(Method method) {
		return method.getDeclaringClass().getName() + "." + method.getName();
	}
}
