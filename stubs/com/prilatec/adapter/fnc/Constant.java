// Stand-in for the fnc adapter module of the SDK (com.prilatec.adapter.fnc), which this tree
// lacks: the core probes for it with new Constant() and treats it as optional.
package com.prilatec.adapter.fnc;

public class Constant {
}
