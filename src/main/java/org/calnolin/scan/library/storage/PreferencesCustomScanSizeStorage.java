/*
 * Implements CustomScanSizeStorage on the CUSTOM_SCAN_SIZES SharedPreferences file, one entry per
 * page size, with the UUID string as key and the Gson JSON of the whole CustomPageSize as value.
 * get and retrieveAll decode entries through Gson. Writes use apply(), so they take effect in
 * memory at once and reach disk in the background.
 */
package org.calnolin.scan.library.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class PreferencesCustomScanSizeStorage implements CustomScanSizeStorage
{

    private SharedPreferences mSharedPreferences;

    public PreferencesCustomScanSizeStorage(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = context.getSharedPreferences("CUSTOM_SCAN_SIZES", 0);
    }

    @Override
    public void save(CustomPageSize pageSize)
    {
        if (mSharedPreferences.contains(pageSize.getUuid().toString()))
        {
            remove(pageSize.getUuid());
        }

        // If encoding fails, the value is null, and putString with null removes the key under the
        // SharedPreferences contract.
        mSharedPreferences.edit().putString(pageSize.getUuid().toString(), encodePageSize(pageSize)).apply();
    }

    @Override
    public CustomPageSize get(UUID id)
    {
        if(!mSharedPreferences.contains(id.toString()))
            return null;
        return decodePageSize(mSharedPreferences.getString(id.toString(), null));
    }

    @Override
    public boolean remove(UUID uuid)
    {
        if(!mSharedPreferences.contains(uuid.toString()))
        {
            return false;
        }

        mSharedPreferences.edit().remove(uuid.toString()).apply();

        return true;
    }

    @Override
    public List<CustomPageSize> retrieveAll()
    {
        // Every key in the file must be a UUID string, or UUID.fromString throws. Each value must
        // decode to a CustomPageSize with a named page size for sorted() to order the list by
        // name, ignoring case.
        return Stream.of(mSharedPreferences.getAll().keySet())
                .map(uuid -> get(UUID.fromString(uuid)))
                .sorted()
                .collect(Collectors.toList());
    }

    private String encodePageSize(CustomPageSize pageSize)
    {

        try
        {
            return new Gson().toJson(pageSize);
        }
        catch(Exception e)
        {
            Timber.e(e, "Error encoding CustomPageSize");
            return null;
        }
    }

    /**
     * A null input gives null, and malformed JSON is logged and also gives null, so callers see a
     * missing entry either way.
     */
    private CustomPageSize decodePageSize(String encodedPageSize)
    {
        if(encodedPageSize == null)
            return null;

        try
        {
            return new Gson().fromJson(encodedPageSize, CustomPageSize.class);
        }
        catch(Exception e)
        {
            Timber.e(e, "Error decoding CustomPageSize");
            return null;
        }
    }
}
