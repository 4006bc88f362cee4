/*
 * Gives activities, both fragment types and RecyclerView view holders a bindView delegate that
 * finds a view by id when the property is read. Each overload pairs its receiver with a matching
 * finder. required wraps that finder so that a null lookup throws IllegalStateException naming the
 * id and the property.
 */
package nz.co.lanvivio.infrastructure.utils

import android.app.Activity
import android.app.Fragment
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(@IdRes id: Int)
  : ReadOnlyProperty<Activity, V> = required(id, getViewFinder(this))

fun <V : View> Fragment.bindView(@IdRes id: Int)
  : ReadOnlyProperty<Fragment, V> = required(id, getViewFinder(this))

fun <V : View> androidx.fragment.app.Fragment.bindView(@IdRes id: Int)
  : ReadOnlyProperty<androidx.fragment.app.Fragment, V> = required(id, getViewFinder(this))

fun <V : View> RecyclerView.ViewHolder.bindView(@IdRes id: Int)
  : ReadOnlyProperty<RecyclerView.ViewHolder, V> = required(id, getViewFinder(this))

private fun getViewFinder(activity: Activity): (Activity, Int) -> View {
  // The lambda uses its own activity argument, which shadows the parameter; the parameter only
  // selects the overload, as in the other finders.
  return { activity, id -> activity.findViewById(id) }
}

private fun getViewFinder(fragment: Fragment): (Fragment, Int) -> View {
  // view!! throws NullPointerException if the property is read before the fragment has a view or
  // after that view is destroyed.
  return { fragment, id -> fragment.view!!.findViewById(id) }
}

private fun getViewFinder(fragment: androidx.fragment.app.Fragment): (
  androidx.fragment.app.Fragment,
  Int
) -> View {
  return { fragment, id -> fragment.view!!.findViewById(id) }
}

private fun getViewFinder(holder: RecyclerView.ViewHolder): (RecyclerView.ViewHolder, Int) -> View {
  return { holder, id -> holder.itemView.findViewById(id) }
}

private fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
  throw IllegalStateException("View ID $id for '${desc.name}' not found.")

/**
 * The cast to V? is unchecked, so a view of another type fails only where the property is used.
 */
private fun <T, V : View> required(id: Int, finder: (T, Int) -> View?) =
  Lazy { t: T, desc -> finder(t, id) as V? ?: viewNotFound(id, desc) }
