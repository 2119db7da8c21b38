/*
 * Round-trips three addresses through ContactService.save into a byte buffer and back through
 * getPersons. It checks that order, addresses and personal names survive, including markup
 * characters, Chinese text and a missing name.
 */
package com.gd.ca.mail.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fsck.k9.mail.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

    @Test
    public void savedAddressesLoadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Angle brackets and an ampersand in the name must come back unchanged, and the third
        // address, saved with no name, must load with a null one.
        ContactService.save(Arrays.asList(new Address("ann@example.com", "Ann <A&B>"),
                new Address("zhang@example.com", "张三"), new Address("bo@example.com", null)), out);
        List<Address> persons = ContactService.getPersons(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, persons.size());
        assertEquals("Ann <A&B>", persons.get(0).getPersonal());
        assertEquals("ann@example.com", persons.get(0).getAddress());
        assertEquals("张三", persons.get(1).getPersonal());
        assertEquals("zhang@example.com", persons.get(1).getAddress());
        assertNull(persons.get(2).getPersonal());
        assertEquals("bo@example.com", persons.get(2).getAddress());
    }
}
