/*
 * Plain serializable holders for a server description and its author, with public fields filled in
 * directly and no validation. Each toString prints one field per tab-indented line. The author is
 * printed through its own toString, or as "null" when unset.
 */
package com.lordedex.pharmacy.model;

import java.io.Serializable;

public class ServerModel implements Serializable {

    private static final long serialVersionUID = -828322761336296999L;
    public Author author;
    public String url;
    public String upload;
    public String des;
    public String ip;
    public String method;


    @Override
    public String toString() {
        return "ServerModel{" +
                "\n\tmethod='" + method + "\'" +
                "\n\tip='" + ip + "\'" +
                "\n\turl='" + url + "\'" +
                "\n\tdes='" + des + "\'" +
                "\n\tupload='" + upload + "\'" +
                "\n\tauthor=" + author +
                "\n}";
    }

    /**
     * Being a non-static inner class, each Author holds a reference to an enclosing ServerModel,
     * so one can only be created through a ServerModel instance.
     */
    public class Author implements Serializable{
        private static final long serialVersionUID = 2701611773813762723L;
        public String name;
        public String fullname;
        public String address;
        public String qq;
        public String github;
        public String email;
        public String des;

        @Override
        public String toString() {
            return "Author{" +
                    "\n\tname='" + name + "\'" +
                    "\n\tfullname='" + fullname + "\'" +
                    "\n\tgithub='" + github + "\'" +
                    "\n\taddress='" + address + "\'" +
                    "\n\tqq='" + qq + "\'" +
                    "\n\temail='" + email + "\'" +
                    "\n\tdes='" + des + "\'" +
                    "\n}";
        }
    }
}
