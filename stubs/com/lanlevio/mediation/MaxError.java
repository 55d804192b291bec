// Stand-in for the mediation SDK's error as the app's ad listeners receive it.
package com.lanlevio.mediation;

public interface MaxError
{
    int getCode();

    String getMessage();
}
