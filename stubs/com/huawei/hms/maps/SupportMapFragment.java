/*
 * Stand-in for HMS Map Kit's SupportMapFragment (vendor maps SDK, not served here): the app names it only
 * as a field type.
 */
package com.huawei.hms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
}
