// Stand-in for the mediation SDK's adapter parameters interface (the parent of the three parameter interfaces).
package com.lanlevio.mediation.adapter.parameters;

public interface MaxAdapterParameters
{
}
