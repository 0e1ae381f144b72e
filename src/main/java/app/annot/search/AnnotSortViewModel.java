/*
 * View model that picks one of two caller-set comparators from the current sort order, plus a
 * factory that seeds that order.
 */
package app.annot.search;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.ui.AnnotList;

import java.util.Comparator;

public class AnnotSortViewModel extends AnnotViewModel< AnnotList.Entry > {

    public Comparator< AnnotList.Entry > ascending;
    public Comparator< AnnotList.Entry > descending;

    /**
     * Ordinal 0 gives ascending and ordinal 1 gives descending; a null value, a non-AnnotSortOrder
     * value or any other ordinal falls back to descending. The chosen field is returned as stored,
     * so it is null unless the caller has set it.
     */
    public Comparator< AnnotList.Entry > selectComparator() {
        AnnotItem order = sortOrder.getValue();
        if (order != null && order instanceof AnnotSortOrder) {
            int ordinal = ((AnnotSortOrder) order).ordinal();
            if (ordinal == 0) {
                return ascending;
            }
            if (ordinal == 1) {
                return descending;
            }
        }
        return descending;
    }

    public static class SortOwner implements ViewModelProvider.Factory {
        public AnnotItem sortOrder;

        public SortOwner(AnnotItem type) {
            sortOrder = type;
        }

        /**
         * Makes the sort view model with sortOrder as its starting sort order.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Throws IllegalArgumentException for any class that cannot hold an
            // AnnotSortViewModel.
            if (!modelClass.isAssignableFrom(AnnotSortViewModel.class)) {
                throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass);
            }
            AnnotSortViewModel model = new AnnotSortViewModel();
            // The factory's sortOrder becomes the LiveData's starting value.
            model.sortOrder = new MutableLiveData<>(sortOrder);
            return (T) model;
        }
    }
}
