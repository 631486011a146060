/*
 * Declares an empty marker type that only types the listener given to ReportListAdapter.
 */
package rs.belrevia.mobtrack24.adapter;

public interface ReportSelectListener {
}
